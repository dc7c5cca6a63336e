package app.storage

import android.content.Context
import app.city2.City

/**
 * Class that is responsible to read default city saved in the local storage
 *
 */
class DefaultCityReader(
    private val context: Context
) {

    fun loadDefaultCity(): City? {
        val cityCsv = context.getSharedPreferences("city", Context.MODE_PRIVATE)
            .getString("default_city", null)

        return if (cityCsv != null) {
            // Expects the name;x;y form from City.toCsv; any other stored text throws here.
            val (name, x, y) = cityCsv.split(";")
            City(name, x.toInt(), y.toInt())
        } else {
            null
        }
    }
}
