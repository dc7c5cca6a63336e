/*
 * Converts Photon features into City values. Only features of type city or district that have a
 * non-blank name are kept. Every text field taken from a feature has its slashes turned into
 * spaces.
 */
package geocode

import pl.telvonix.icm.pogoda.api.photon.model.Feature

data class City(
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val details: String?,
    val country: String,
) {
    companion object {
        private fun replaceSlashes(text: String?): String? {
            return text?.replace("/", " ")
        }

        fun fromFeatures(features: List<Feature>): List<City> {
            return features.filter {
                listOf("city", "district").contains(it.properties.type)
            }.filter {
                !it.properties.name.isNullOrBlank()
            }.map {
                // Coordinates are read longitude first, as in GeoJSON, so index 1 is the latitude
                // and index 0 is the longitude.
                val latitude = it.geometry.coordinates[1]
                val longitude = it.geometry.coordinates[0]
                val name = replaceSlashes(it.properties.name) ?: ""
                val detailsUnformatted = listOf(
                    replaceSlashes(it.properties.county) ?: "",
                    replaceSlashes(it.properties.state) ?: "",
                    replaceSlashes(it.properties.country) ?: "",
                )
                val details = detailsUnformatted.filter { it.isNotEmpty() }
                // Empty parts are dropped and the rest are joined with ", ". With no county, state
                // A and country B, this gives "A, B". If all three parts are missing, the details
                // are null.
                val detailsFormatted = if (details.isEmpty()) null else details.joinToString()
                val country = replaceSlashes(it.properties.country) ?: ""
                City(latitude, longitude, name, detailsFormatted, country)
            }
        }
    }
}
