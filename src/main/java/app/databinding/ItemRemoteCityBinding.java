/*
 * Binds one row of the item_remote_city layout, giving a name text and a details text. Rows are
 * built by inflate or wrapped by bind, and the root must be a LinearLayout for the cast to
 * succeed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.telvonix.icm.pogoda.R;

public final class ItemRemoteCityBinding {
  private final LinearLayout rootView;
  public final TextView cityName;
  public final LinearLayout container;
  public final TextView details;

  private ItemRemoteCityBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.cityName = rootView.findViewById(R.id.city_name);
    // container and getRoot return the same view, the row's root.
    this.container = rootView;
    this.details = rootView.findViewById(R.id.details);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the row comes back detached from any view group.
   */
  public static ItemRemoteCityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemRemoteCityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_remote_city, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemRemoteCityBinding bind(View rootView) {
    return new ItemRemoteCityBinding((LinearLayout) rootView);
  }
}
