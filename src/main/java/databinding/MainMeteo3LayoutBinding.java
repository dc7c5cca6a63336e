/*
 * Binds the main_meteo3_layout root, a LinearLayout, and its bottom navigation view, which is
 * found once by id when the binding is built. inflate creates the tree from the layout, and bind
 * wraps one already inflated.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import pl.telvonix.icm.pogoda.R;

public final class MainMeteo3LayoutBinding {
  private final LinearLayout rootView;
  public final BottomNavigationView navView;

  private MainMeteo3LayoutBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.navView = rootView.findViewById(R.id.nav_view);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static MainMeteo3LayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MainMeteo3LayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, addView places the root at the end of parent.
    View root = inflater.inflate(R.layout.main_meteo3_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainMeteo3LayoutBinding bind(View rootView) {
    return new MainMeteo3LayoutBinding((LinearLayout) rootView);
  }
}
