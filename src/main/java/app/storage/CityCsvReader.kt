/*
 * Reads the cities_meteo.csv asset line by line and parses each "name;x;y" line into a City.
 */
package app.storage

import android.content.Context
import app.city2.City

class CityCsvReader(
    private val context: Context
) {

    fun readCities(): List<City> {
        val cities = mutableListOf<City>()
        context.assets.open("cities_meteo.csv")
            .bufferedReader()
            .forEachLine {
                // A line with fewer than three fields throws, and any extra fields are ignored.
                val (name, x, y) = it.split(";")
                cities.add(City(name, x.toInt(), y.toInt()))
            }
        return cities
    }
}
