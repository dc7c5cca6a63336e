/*
 * Records a city in the same "city_history" preferences entry that CityHistoryLoader reads. The
 * history is kept most recent first and holds at most ten entries. Each call decodes the stored
 * JSON, moves or inserts the city's string at the front, and writes the list back.
 */
package app.cityhistory

import android.app.Application
import android.content.Context
import app.city2.City
import app.city2.CityHistory
import app.city2.toCsv
import kotlinx.serialization.json.Json

class CityHistorySaver(
    private val application: Application
) {

    fun saveCity(city: City) {
        val sharedPreferences = application.getSharedPreferences("city_history", Context.MODE_PRIVATE)

        val cityHistoryString = sharedPreferences.getString("city_history", null)

        val cityHistory = if (cityHistoryString != null) {
            Json.decodeFromString<CityHistory>(cityHistoryString).list.toMutableList()
        } else {
            mutableListOf()
        }

        val cityCsv = city.toCsv()

        // Removing an equal entry first means re-saving a city moves it to the front instead of
        // listing it twice.
        if (cityHistory.contains(cityCsv)) {
            cityHistory.remove(cityCsv)
        }

        cityHistory.add(0, cityCsv)

        // take(10) drops the oldest entries beyond ten. apply() writes in the background, and
        // later reads in this process already see the new value.
        sharedPreferences.edit().putString("city_history", Json.encodeToString(CityHistory(cityHistory.take(10)))).apply()
    }

}
