package pl.telvonix.icm.pogoda.api.photon.response

import pl.telvonix.icm.pogoda.api.photon.model.Feature

// A GeoJSON FeatureCollection.
data class GetCitySuggestion(
    val features: List<Feature>
)
