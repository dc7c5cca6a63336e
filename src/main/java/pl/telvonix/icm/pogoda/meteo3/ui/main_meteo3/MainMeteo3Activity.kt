/*
 * Hosts the meteo3 screen behind a bottom navigation bar, with a view model choosing the active
 * tab. The view model publishes a ViewState through LiveData, and the activity reacts by setting
 * the bar's selected item. That selection runs the item listener, which either swaps the fragment
 * in the host container or opens another activity. Picking a city in the search fragment asks the
 * view model for a delayed switch back to the meteo tab. A state may also ask for a Play review,
 * and finishing that flow resets the view model's entry counter.
 */
package pl.telvonix.icm.pogoda.meteo3.ui.main_meteo3

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import databinding.MainMeteo3LayoutBinding
import pl.telvonix.icm.pogoda.R
import pl.telvonix.icm.pogoda.meteo3.ui.main_meteo3.MainMeteo3ViewModel.ViewState
import pl.telvonix.icm.pogoda.ui.ForecasterCommentActivity
import pl.telvonix.icm.pogoda.ui.MainActivity
import app.calbevex.FragmentsHolder
import app.citypicker.SearchCityFragment
import app.weather.AnalyticsLogger
import app.weather.LocaleHelper

class MainMeteo3Activity : AppCompatActivity() {

    private lateinit var binding: MainMeteo3LayoutBinding
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var navView: BottomNavigationView

    /**
     * Built directly by the lazy delegate on first use, so each activity instance, including one
     * recreated after a configuration change, gets its own view model and state.
     */
    private val viewModel: MainMeteo3ViewModel by lazy { MainMeteo3ViewModel(application) }

    /**
     * commit() schedules the transaction, so the new fragment is attached after the current
     * message finishes rather than immediately.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.nav_host_fragment_activity_main_meteo3, fragment).commit()
    }

    /**
     * Used after a city is picked in search: the view model later emits SetMeteoScreen, which
     * moves the bar back to the meteo tab.
     */
    private fun finishLoading() {
        viewModel.finishLoadingDelayed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setTheme must run before the layout is inflated for the dark theme to reach its views.
        if (LocaleHelper.isNightMode(this)) {
            setTheme(R.style.Theme_CalbeVex_Dark)
        }

        binding = MainMeteo3LayoutBinding.inflate(layoutInflater)

        setContentView(binding.root)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        navView = binding.navView
        // Returning true marks the tapped item as selected. Items that open another activity are
        // switched back to the meteo tab by the posted calls in openForecaster and
        // openMainActivity.
        navView.setOnItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.navigation_calbevex -> replaceFragment(FragmentsHolder.create())
                R.id.navigation_informations -> openForecaster()
                R.id.navigation_old -> openMainActivity()
                R.id.navigation_search -> {
                    val searchCityFragment = SearchCityFragment.newInstance()

                    replaceFragment(searchCityFragment)

                    // wait for city selection
                    searchCityFragment.setFragmentResultListener(
                        SearchCityFragment::class.java.name
                    ) { _, _ ->
                        finishLoading()
                    }
                }
            }
            true
        }

        viewModel.state.observe(this, ::onViewStateChange)
        // A null extra leaves the saved default city as it is. load then picks the search or meteo
        // tab and counts this entry toward the review prompt.
        viewModel.load(intent.getStringExtra("city_csv"))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // if started from new intent with an action
        if (intent.action != null) {
            // Each such reload also raises the entry counter used for the review prompt.
            viewModel.load(intent.getStringExtra("city_csv"))
        }
    }

    /**
     * Tabs change only through selectedItemId, which runs the item listener, so the fragment swap
     * happens there rather than here.
     */
    private fun onViewStateChange(state: ViewState) {
        when (state) {
            is ViewState.SetSearchScreen -> selectSearchItem()
            is ViewState.SetMeteoScreen -> selectMeteoItem()
        }

        if(state.requestGooglePlayReview) {
            requestReview()
        }
    }

    private fun openForecaster() {
        startActivity(Intent(this, ForecasterCommentActivity::class.java))
        // Posting defers the reset until the listener has returned true; a synchronous reset would
        // be overridden when the tapped item is then checked.
        navView.post {
            // fix for switching bottom nav items
            selectMeteoItem()
        }
    }

    private fun openMainActivity(){
        startActivity(Intent(this, MainActivity::class.java))
        // Same deferred reset to the meteo tab as in openForecaster.
        navView.post {
            // fix for switching bottom nav items
            selectMeteoItem()
        }
    }

    /**
     * The counter is reset once the launched flow completes, but only after a successful request.
     * A failed request leaves it unchanged, so a later load can ask again.
     */
    private fun requestReview() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener {
                    viewModel.markReviewViewed()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning from ForecasterCommentActivity or MainActivity logs
        // another view of this screen.
        AnalyticsLogger.logScreenView(mFirebaseAnalytics, javaClass.simpleName)
    }

    private fun selectMeteoItem() {
        navView.selectedItemId = R.id.navigation_calbevex
    }

    private fun selectSearchItem() {
        navView.selectedItemId = R.id.navigation_search
    }
}
