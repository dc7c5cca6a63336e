package pl.telvonix.icm.pogoda.api.meteo.model

data class Point(
    val latitude: Double,
    val longitude: Double
)
