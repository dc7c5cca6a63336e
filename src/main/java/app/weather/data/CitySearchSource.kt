/*
 * Declares the city search contract: a query and a language go in, and either suggestions or a
 * search error mapped from the repository's error type come back.
 */
package app.weather.data

import app.repository.CitySearchRepository
import citysearch.CitySuggestions

interface CitySearchSource {

    fun searchCities(
        params: CitySearchParams,
        error: (SearchError) -> Unit,
        success: (CitySuggestions) -> Unit
    )

    data class CitySearchParams(val query: String, val language: Language)
    enum class Language(val slug: String) {
        DEFAULT("default"), ENGLISH("en"), GERMAN("de");
        
        companion object {
            /**
             * Only the exact codes "en" and "de" match, so "EN" or "fr" fall back to DEFAULT.
             */
            fun fromCode(language: String) = when (language) {
                "en" -> ENGLISH
                "de" -> GERMAN
                else -> DEFAULT
            }
        }
    }
    enum class SearchError {
        NO_CONNECTION, SERVER_ERROR;

        companion object {
            /**
             * This when has no else branch, so a new repository error value will not compile until
             * it is mapped here.
             */
            fun toUiError(error: CitySearchRepository.SearchError) = when (error) {
                CitySearchRepository.SearchError.NO_CONNECTION -> NO_CONNECTION
                CitySearchRepository.SearchError.SERVER_ERROR -> SERVER_ERROR
            }
        }
    }
}
