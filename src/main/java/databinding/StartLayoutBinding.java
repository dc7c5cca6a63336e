/*
 * Binds the start_layout layout, which exposes no child views, only its FrameLayout root through
 * getRoot. inflate creates that root and adds it to parent when asked, and bind wraps an existing
 * one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import pl.telvonix.icm.pogoda.R;

public final class StartLayoutBinding {
  private final FrameLayout rootView;

  private StartLayoutBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static StartLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static StartLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attachToParent false still lets the inflater use it for layout
    // parameters without attaching the root.
    View root = inflater.inflate(R.layout.start_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StartLayoutBinding bind(View rootView) {
    return new StartLayoutBinding((FrameLayout) rootView);
  }
}
