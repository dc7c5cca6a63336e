/*
 * Binds one row of the item_local_city layout, giving the name text, a history icon and the row
 * itself. inflate creates the row and bind wraps an existing one, which must be a LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.telvonix.icm.pogoda.R;

public final class ItemLocalCityBinding {
  private final LinearLayout rootView;
  public final TextView cityName;
  public final LinearLayout container;
  public final ImageView historyIcon;

  private ItemLocalCityBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.cityName = rootView.findViewById(R.id.city_name);
    // container is the root itself rather than a child found by id, so clicks or styling set on it
    // apply to the whole row.
    this.container = rootView;
    this.historyIcon = rootView.findViewById(R.id.history_icon);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemLocalCityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemLocalCityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_local_city, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemLocalCityBinding bind(View rootView) {
    return new ItemLocalCityBinding((LinearLayout) rootView);
  }
}
