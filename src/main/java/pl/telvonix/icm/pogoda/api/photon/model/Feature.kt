package pl.telvonix.icm.pogoda.api.photon.model

data class Feature(
    val geometry: Geometry,
    val properties: Properties
) {
    // GeoJSON order: longitude, latitude.
    data class Geometry(
        val coordinates: List<Double>
    )

    data class Properties(
        val name: String?,
        val type: String?,
        val county: String?,
        val state: String?,
        val country: String?
    )
}
