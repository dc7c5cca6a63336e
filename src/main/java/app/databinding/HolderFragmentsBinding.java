/*
 * Gives typed access to the views of the holder_fragments layout: a toolbar, a loader, an error
 * panel with its text, and a scrolling meteogram panel with an image and the city name. inflate
 * builds the tree from the layout, and bind accepts one already built, whose root must be a
 * LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import pl.telvonix.icm.pogoda.R;

public final class HolderFragmentsBinding {
  private final LinearLayout rootView;
  public final ImageView imageMeteo;
  public final LinearLayout layoutError;
  public final ProgressBar layoutLoader;
  public final ScrollView layoutMeteo;
  public final TextView textCityName;
  public final TextView textError;
  public final Toolbar toolbar;

  /**
   * Every field is set in this one pass and is final, so a view added later under the same id is
   * not picked up.
   */
  private HolderFragmentsBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.imageMeteo = rootView.findViewById(R.id.image_meteo);
    this.layoutError = rootView.findViewById(R.id.layout_error);
    this.layoutLoader = rootView.findViewById(R.id.layout_loader);
    this.layoutMeteo = rootView.findViewById(R.id.layout_meteo);
    this.textCityName = rootView.findViewById(R.id.text_city_name);
    this.textError = rootView.findViewById(R.id.text_error);
    this.toolbar = rootView.findViewById(R.id.toolbar);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static HolderFragmentsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static HolderFragmentsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.holder_fragments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HolderFragmentsBinding bind(View rootView) {
    return new HolderFragmentsBinding((LinearLayout) rootView);
  }
}
