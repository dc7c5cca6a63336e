/*
 * Passes the requested city to the repository's cacheCity and hands the name it reports, which may
 * be null, to the caller's success callback.
 */
package app.weather.data

import android.app.Application
import app.repository.CitySearchRepository

class CityNamesSourceImpl (
    private val application: Application,
    private val citiesRepository: CitySearchRepository = CitySearchRepository(application)
): CityNamesSource {
    override fun fetchCityNames(
        params: CityNamesSource.CityNamesParams,
        success: (String?) -> Unit
    ) {
        citiesRepository.cacheCity(params.city) { cityName -> success(cityName) }
    }
}
