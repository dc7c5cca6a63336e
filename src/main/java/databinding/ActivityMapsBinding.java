/*
 * Gives typed access to the views of the activity_maps layout: data, error and loading panels, a
 * zoomable TouchImageView for the map, and a text beside it. The views are found by id once, in
 * the constructor. inflate creates the tree and bind wraps an existing one, whose root must be a
 * FrameLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ortiz.touchview.TouchImageView;

import pl.telvonix.icm.pogoda.R;

public final class ActivityMapsBinding {
  private final FrameLayout rootView;
  public final RelativeLayout rlData;
  public final RelativeLayout rlError;
  public final RelativeLayout rlLoader;
  public final TouchImageView weathermapImage;
  public final TextView weathermapImageTimePassed;

  private ActivityMapsBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.rlData = rootView.findViewById(R.id.rl_data);
    this.rlError = rootView.findViewById(R.id.rl_error);
    this.rlLoader = rootView.findViewById(R.id.rl_loader);
    this.weathermapImage = rootView.findViewById(R.id.weathermap_image);
    this.weathermapImageTimePassed = rootView.findViewById(R.id.weathermap_image_time_passed);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityMapsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMapsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here even when attaching, so the root view is returned and addView
    // attaches it afterwards. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMapsBinding bind(View rootView) {
    return new ActivityMapsBinding((FrameLayout) rootView);
  }
}
