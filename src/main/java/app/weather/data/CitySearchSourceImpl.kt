/*
 * Runs city search by forwarding the query and the language slug, along with fixed extra
 * arguments, to the repository, and turns its errors into this source's own error type.
 */
package app.weather.data

import android.app.Application
import app.repository.CitySearchRepository
import citysearch.CitySuggestions

class CitySearchSourceImpl (
    private val application: Application,
    private val citiesRepository: CitySearchRepository = CitySearchRepository(application)
) : CitySearchSource {

    // Delegates city search to the repository with predefined filters.
    override fun searchCities(
        params: CitySearchSource.CitySearchParams,
        error: (CitySearchSource.SearchError) -> Unit,
        success: (CitySuggestions) -> Unit
    ) {
        // The language goes out as its slug, so DEFAULT sends the literal "default"; suggestions
        // reach success unchanged.
        citiesRepository.searchCities(
            params.query,
            "8.741,44.502,30.167,65.474",
            20,
            params.language.slug,
            "place",
            { error(CitySearchSource.SearchError.toUiError(it)) }, success
        )
    }
}
