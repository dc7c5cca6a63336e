/*
 * Shows a weather map screen whose view model is built from a start time carried in the launching
 * intent, then redraws its views from that view model's state stream. onCreate inflates the app
 * bar binding and takes the map binding from its include before observing state. onViewState
 * routes each state variant to one handler, which toggles the loader, data and error panels or the
 * toolbar items. Menu items and the day spinner send user actions back to the view model, and a
 * screen view is logged to analytics on every resume.
 */
package pl.telvonix.icm.pogoda.ui.maps

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.weather.AnalyticsLogger
import app.weather.LocaleHelper
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import databinding.ActivityMapsBinding
import databinding.AppBarMapsBinding
import pl.telvonix.icm.pogoda.R

class MapsActivity : AppCompatActivity(R.layout.activity_maps) {

    private lateinit var activityMapsBinding: ActivityMapsBinding
    private lateinit var appBarMapsBinding: AppBarMapsBinding
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * Built lazily on first access, which is the observe call in onCreate, after the intent is
     * readable; a missing extra gives a start time of 0.
     */
    private val viewModel: MapViewModel by lazy {
        MapViewModel(application, startTime = intent.getLongExtra(EXTRA_MAPS_MODEL_DATE, 0L))
    }

    private fun showError(viewState: MapViewModel.UiState.Error) {
        with(activityMapsBinding) {
            rlLoader.visibility = View.GONE
            rlData.visibility = View.GONE
            rlError.visibility = View.VISIBLE

            // The snackbar stays until dismissed or until Retry is pressed, which calls reloadMap.
            Snackbar.make(rlData, viewState.message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.snackbar_retry) { viewModel.reloadMap() }
                .setActionTextColor(ContextCompat.getColor(this@MapsActivity, R.color.white))
                .show()
        }
    }

    private fun showLoading(viewState: MapViewModel.UiState.MapLoader) {
        with(activityMapsBinding) {
            // Loader and data panels are exclusive: isVisible true shows the loader and hides the
            // data, false does the reverse.
            rlLoader.visibility = if (viewState.isVisible) View.VISIBLE else View.GONE
            rlData.visibility = if (viewState.isVisible) View.GONE else View.VISIBLE
            rlError.visibility = View.GONE
        }
    }

    private fun showContent(viewState: MapViewModel.UiState.MapImageUpdate) {
        with(activityMapsBinding) {
            rlLoader.visibility = View.GONE
            rlData.visibility = View.VISIBLE
            rlError.visibility = View.GONE

            weathermapImage.setImageBitmap(viewState.image)
            weathermapImageTimePassed.text = viewState.date
        }
    }

    /**
     * With isActive true, previous, refresh, start autoplay and the spinner are enabled and start
     * autoplay is shown. With it false, all of these are disabled and stop autoplay is shown in
     * place of start, so start and stop are never visible together.
     */
    private fun updateActions(viewState: MapViewModel.UiState.ToolbarState) {
        with(appBarMapsBinding) {
            bottomAppBarSpinner.isEnabled = viewState.isActive
            with(toolbar.menu) {
                findItem(R.id.menu_previous_frame).isEnabled = viewState.isActive
                findItem(R.id.menu_start_autoplay).isEnabled = viewState.isActive
                findItem(R.id.menu_refresh).isEnabled = viewState.isActive
                findItem(R.id.menu_start_autoplay).isVisible = viewState.isActive
                findItem(R.id.menu_stop_autoplay).isVisible = !viewState.isActive
            }
        }
    }

    private fun onViewState(viewState: MapViewModel.UiState) {
        // Each of the four state variants goes to exactly one handler.
        when (viewState) {
            is MapViewModel.UiState.MapImageUpdate -> showContent(viewState)
            is MapViewModel.UiState.MapLoader -> showLoading(viewState)
            is MapViewModel.UiState.ToolbarState -> updateActions(viewState)
            is MapViewModel.UiState.Error -> showError(viewState)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The night theme is set before super.onCreate so that the views inflated afterwards use
        // it; the bar colour chosen in the same branch is applied once the action bar exists.
        val statusBarColor = if (LocaleHelper.isNightMode(this)) {
            setTheme(R.style.Theme_Maps)
            ContextCompat.getColor(this, R.color.map_status_bar_night)
        } else {
            ContextCompat.getColor(this, R.color.barColor)
        }

        super.onCreate(savedInstanceState)

        appBarMapsBinding = AppBarMapsBinding.inflate(layoutInflater)
        // This replaces the layout given to the constructor with the app bar root. The map binding
        // is the included layout inside it and is assigned before observation starts, since the
        // state handlers write to it.
        setContentView(appBarMapsBinding.root)
        activityMapsBinding = appBarMapsBinding.activityMapsInclude
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        viewModel.state.observe(this, ::onViewState)

        setSupportActionBar(appBarMapsBinding.toolbar)

        with(supportActionBar) {
            // supportActionBar may be null, hence the safe calls.
            this?.setDisplayShowTitleEnabled(false)
            this?.setDisplayHomeAsUpEnabled(true)
            this?.setBackgroundDrawable(ColorDrawable(statusBarColor))
        }

        // Inflates menu_maps into the toolbar's own menu so that the items updateActions looks up
        // exist.
        onCreateOptionsMenu(appBarMapsBinding.toolbar.menu)

        activityMapsBinding.weathermapImage.P(0f, 0f)

        appBarMapsBinding.bottomAppBarSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner position is passed on as the selected day index.
                viewModel.setSelectedDay(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_maps, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_previous_frame -> viewModel.previousFrame()
            R.id.menu_start_autoplay -> viewModel.startAutoRefresh()
            R.id.menu_stop_autoplay -> viewModel.stopAutoRefresh()
            R.id.menu_refresh -> viewModel.refreshMap()
            else -> {}
        }
        // Returns true for every id, so unmatched items are also reported as handled.
        return true
    }

    override fun onResume() {
        super.onResume()
        AnalyticsLogger.logScreenView(mFirebaseAnalytics, MapsActivity::class.java.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model lives with this screen only: a running autoplay ends with it.
        viewModel.stopAutoRefresh()
    }

    companion object {
        /**
         * Intent key for the Long start time read when the view model is built.
         */
        const val EXTRA_MAPS_MODEL_DATE = "EXTRA_MAPS_MODEL_DATE"
    }
}
