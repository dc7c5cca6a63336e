package app.callback

import android.app.Activity
import android.content.Intent
import pl.telvonix.icm.pogoda.ui.search_city.SearchCityActivity

/**
 * Each callback sets a result before finishing, so the caller always gets a result code; only
 * onCitySelected attaches an extra.
 */
class SearchCityResultHandler(private val activity: SearchCityActivity) : Callback {

    // Sends a RESULT_FIRST_USER result and closes the search screen.
    override fun onBack() {
        activity.setResult(Activity.RESULT_FIRST_USER, Intent())
        activity.finish()
    }

    // Returns an OK result carrying the city name and closes.
    override fun onCitySelected(cityName: String) {
        val resultIntent = Intent().putExtra("city_name", cityName)
        activity.setResult(Activity.RESULT_OK, resultIntent)
        activity.finish()
    }
}
