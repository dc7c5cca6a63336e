/*
 * Runs a city search screen. Each text change in the action-bar search field goes to the view
 * model's search. The view model publishes a state that the activity observes. Each state shows at
 * most one of three containers (results list, no-data, loader), or shows a snackbar on error.
 * Tapping a city, the back key and the up button all go to the view model together with one shared
 * result-handler callback. The view model therefore decides how the screen ends.
 */
package pl.telvonix.icm.pogoda.ui.search_city

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import app.callback.Callback
import app.callback.CityAdapter
import app.callback.SearchCityResultHandler
import app.weather.AnalyticsLogger
import app.weather.LocaleHelper
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import pl.telvonix.icm.pogoda.R
import pl.telvonix.icm.pogoda.ui.search_city.SearchCityViewModel.SearchState as ViewState
import databinding.SearchCityBinding

class SearchCityActivity : AppCompatActivity(R.layout.search_city) {
    private lateinit var activitySearchCityBinding: SearchCityBinding
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Built directly on first access rather than through a provider, so it belongs to this
     * activity instance and a recreated activity builds a new one. It receives the device language
     * as read at that moment.
     */
    private val viewModel: SearchCityViewModel by lazy {
        SearchCityViewModel(application, Locale.getDefault().language)
    }
    private val callback: Callback by lazy { SearchCityResultHandler(this) }
    private val cityAdapter: CityAdapter by lazy {
        // Every tapped city goes to the view model with the same callback that back navigation
        // uses.
        CityAdapter { viewModel.selectCity(it, callback) }
    }

    /**
     * super is not called, so the system never finishes the activity here; leaving depends on what
     * the view model does with the callback.
     */
    override fun onBackPressed() {
        viewModel.goBack(callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night mode needs its own theme and action bar color
        val colorPrimary: Int = when {
            // setTheme only takes effect if called before super.onCreate inflates views, which is
            // why the color choice runs first.
            LocaleHelper.isNightMode(this) -> {
                setTheme(R.style.AppTheme)
                ContextCompat.getColor(this, R.color.colorPrimary_dark)
            }
            else -> ContextCompat.getColor(this, R.color.colorPrimary)
        }
        super.onCreate(savedInstanceState)
        activitySearchCityBinding = SearchCityBinding.inflate(layoutInflater)
        setContentView(activitySearchCityBinding.root)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Using the activity as lifecycle owner means states arrive only while it is started, and
        // the observer is removed on destroy.
        viewModel.state.observe(this) { onViewState(viewState = it) }

        supportActionBar?.let { actionBar ->
            actionBar.setBackgroundDrawable(ColorDrawable(colorPrimary))
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.title = getString(R.string.search_city)
        }

        setupRecyclerView()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_city_menu, menu)
        val searchItem: MenuItem? = menu?.findItem(R.id.action_search)
        val searchView: View? = searchItem?.actionView
        (searchView as? SearchView).apply {
            this?.setIconified(false)
            this?.maxWidth = Int.MAX_VALUE
            this?.queryHint = "${getString(R.string.search)}…"
            this?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false leaves submit to default handling; searching already happens on
                // every keystroke below.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }

                override fun onQueryTextChange(query: String?): Boolean {
                    query?.let { viewModel.search(query) }
                    return false
                }
            })
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> viewModel.goBack(callback)
        }
        // Returns true for every item, so all selections count as handled, not only home.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Logged on each resume, so coming back to the screen counts as another view.
        AnalyticsLogger.logScreenView(mFirebaseAnalytics, "Meteo2 SearchCityActivity")
    }

    /**
     * After an error all three containers are hidden and only the long snackbar, anchored to the
     * list container, shows the message.
     */
    private fun showError(viewState: ViewState.Error) {
        activitySearchCityBinding.rlRecyclerView.visibility = View.GONE
        activitySearchCityBinding.rlNoData.visibility = View.GONE
        activitySearchCityBinding.rlLoader.visibility = View.GONE
        Snackbar.make(activitySearchCityBinding.rlRecyclerView, viewState.message, Snackbar.LENGTH_LONG).show()
    }

    private fun onViewState(viewState: ViewState) {
        when (viewState) {
            is ViewState.Idle -> showIdle()
            is ViewState.NoResults -> showNoResults()
            is ViewState.Loading -> showLoading()
            is ViewState.FoundResults -> showResults(viewState)
            is ViewState.Error -> showError(viewState)
        }
    }

    private fun showIdle() {
        activitySearchCityBinding.rlRecyclerView.visibility = View.GONE
        activitySearchCityBinding.rlNoData.visibility = View.GONE
        activitySearchCityBinding.rlLoader.visibility = View.GONE
    }

    private fun showResults(viewState: ViewState.FoundResults) {
        activitySearchCityBinding.rlRecyclerView.visibility = View.VISIBLE
        activitySearchCityBinding.rlNoData.visibility = View.GONE
        activitySearchCityBinding.rlLoader.visibility = View.GONE
        // The list becomes visible before the adapter gets the new results.
        cityAdapter.setCities(viewState.results)
    }

    private fun showLoading() {
        activitySearchCityBinding.rlRecyclerView.visibility = View.GONE
        activitySearchCityBinding.rlNoData.visibility = View.GONE
        activitySearchCityBinding.rlLoader.visibility = View.VISIBLE
    }

    private fun showNoResults() {
        activitySearchCityBinding.rlRecyclerView.visibility = View.GONE
        activitySearchCityBinding.rlNoData.visibility = View.VISIBLE
        activitySearchCityBinding.rlLoader.visibility = View.GONE
    }

    private fun setupRecyclerView() {
        activitySearchCityBinding.recyclerView.adapter = cityAdapter
        // Decorations accumulate, so this must run only once per created view.
        activitySearchCityBinding.recyclerView.addItemDecoration(
            DividerItemDecoration(
                activitySearchCityBinding.recyclerView.context,
                DividerItemDecoration.VERTICAL
            )
        )
    }
}
