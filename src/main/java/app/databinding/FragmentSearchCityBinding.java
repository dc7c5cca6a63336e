/*
 * Holds typed references to the views of the fragment_search_city layout: a loader, a locate
 * button, a recycler view and a search field. They are found by id once, when the binding is
 * built. inflate creates the view tree and bind wraps an existing one, and both end in the private
 * constructor. The root has to be a FrameLayout or the cast in bind throws.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import pl.telvonix.icm.pogoda.R;

public final class FragmentSearchCityBinding {
  private final FrameLayout rootView;
  public final LinearLayout layout;
  public final ProgressBar loader;
  public final Button locateButton;
  public final RecyclerView recyclerView;
  public final EditText searchField;

  private FragmentSearchCityBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.layout = rootView.findViewById(R.id.layout);
    this.loader = rootView.findViewById(R.id.loader);
    this.locateButton = rootView.findViewById(R.id.locate_button);
    this.recyclerView = rootView.findViewById(R.id.recycler_view);
    this.searchField = rootView.findViewById(R.id.search_field);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentSearchCityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets attachToRoot false, so parent only shapes the layout parameters. When
   * attachToParent is true the root is added by hand, which needs a non-null parent.
   */
  public static FragmentSearchCityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search_city, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSearchCityBinding bind(View rootView) {
    return new FragmentSearchCityBinding((FrameLayout) rootView);
  }
}
