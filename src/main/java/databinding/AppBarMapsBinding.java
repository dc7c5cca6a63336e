/*
 * Binds the app_bar_maps layout: a toolbar, a bottom spinner, and the included activity_maps
 * layout, which gets its own ActivityMapsBinding. Inflating or binding the outer root builds both
 * bindings at once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import pl.telvonix.icm.pogoda.R;

public final class AppBarMapsBinding {
  private final LinearLayout rootView;
  public final ActivityMapsBinding activityMapsInclude;
  public final Spinner bottomAppBarSpinner;
  public final Toolbar toolbar;

  private AppBarMapsBinding(LinearLayout rootView) {
    this.rootView = rootView;
    // The include is found by its include id and handed to ActivityMapsBinding.bind, so the
    // included layout's root must be a FrameLayout or the cast there throws.
    this.activityMapsInclude = ActivityMapsBinding.bind(rootView.findViewById(R.id.activity_maps_include));
    this.bottomAppBarSpinner = rootView.findViewById(R.id.bottom_app_bar_spinner);
    this.toolbar = rootView.findViewById(R.id.toolbar);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AppBarMapsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AppBarMapsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_bar_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AppBarMapsBinding bind(View rootView) {
    return new AppBarMapsBinding((LinearLayout) rootView);
  }
}
