/*
 * Gives typed access to the search_city layout: a recycler view inside its own panel, plus a
 * loading panel and a no-data panel. References are taken once by id in the constructor. inflate
 * builds the tree and bind wraps an existing one whose root is a FrameLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import pl.telvonix.icm.pogoda.R;

public final class SearchCityBinding {
  private final FrameLayout rootView;
  public final RecyclerView recyclerView;
  public final RelativeLayout rlLoader;
  public final RelativeLayout rlNoData;
  public final RelativeLayout rlRecyclerView;

  private SearchCityBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.recyclerView = rootView.findViewById(R.id.recycler_view);
    this.rlLoader = rootView.findViewById(R.id.rl_loader);
    this.rlNoData = rootView.findViewById(R.id.rl_no_data);
    this.rlRecyclerView = rootView.findViewById(R.id.rl_recycler_view);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static SearchCityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SearchCityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_city, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast throws ClassCastException if the given root is not a FrameLayout.
   */
  public static SearchCityBinding bind(View rootView) {
    return new SearchCityBinding((FrameLayout) rootView);
  }
}
