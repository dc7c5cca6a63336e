package app.storage

import android.content.Context

/**
 * Class that is responsible to save city as default to the local storage
 *
 */
class DefaultCityWriter(
    private val context: Context
) {

    /**
     * cityCsv should be City.toCsv output, since loadDefaultCity splits it back on ';'.
     */
    fun saveDefaultCity(cityCsv: String) {
        context.getSharedPreferences("city", Context.MODE_PRIVATE)
            .edit()
            .putString("default_city", cityCsv)
            .apply()
    }
}
