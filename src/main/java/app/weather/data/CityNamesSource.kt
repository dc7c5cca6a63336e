/*
 * Fetches city names for a City and delivers a nullable String to success.
 */
package app.weather.data

import geocode.City

interface CityNamesSource {

    fun fetchCityNames(params: CityNamesParams, success: (String?) -> Unit)

    data class CityNamesParams(val city: City)
}
