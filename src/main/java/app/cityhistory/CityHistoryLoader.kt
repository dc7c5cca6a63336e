/*
 * Reads the city history kept as JSON in the "city_history" preferences entry and turns each
 * stored string into a City. Each string is split on semicolons into a name and two integers.
 */
package app.cityhistory

import android.app.Application
import android.content.Context
import app.city2.City
import app.city2.CityHistory
import kotlinx.serialization.json.Json

class CityHistoryLoader(
    private val application: Application
) {

    fun loadCities(): List<City> {
        val sharedPreferences = application.getSharedPreferences("city_history", Context.MODE_PRIVATE)

        val cityHistory = sharedPreferences.getString("city_history", null)

        // A missing entry yields an empty history rather than an error.
        val cityHistoryList = if (cityHistory != null) {
            Json.decodeFromString<CityHistory>(cityHistory).list.toMutableList()
        } else {
            mutableListOf()
        }

        return cityHistoryList.map { cityHistoryCity ->
            val cityHistoryDetails = cityHistoryCity.split(";")

            // Each entry needs at least three fields, with integers in the second and third:
            // "Gdańsk;5;7" becomes City("Gdańsk", 5, 7). A shorter or non-numeric entry throws.
            City(cityHistoryDetails[0], cityHistoryDetails[1].toInt(), cityHistoryDetails[2].toInt())
        }
    }

}
