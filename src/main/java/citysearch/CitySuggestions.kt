/*
 * Wraps the cities built from a Photon suggestion response, leaving feature filtering and
 * conversion to City.fromFeatures.
 */
package citysearch

import geocode.City
import pl.telvonix.icm.pogoda.api.photon.response.GetCitySuggestion

data class CitySuggestions(
    val suggestions: List<City>
) {
    companion object {
        fun fromResponse(response: GetCitySuggestion): CitySuggestions {
            return CitySuggestions(City.fromFeatures(response.features))
        }
    }
}
