package pl.telvonix.icm.pogoda.api.meteo.model.model_db.commons

/**
 * The model grid column (x) and row (y) of the requested point.
 */
data class Meteorogram(
    val x: Int,
    val y: Int
)
