package pl.telvonix.icm.pogoda.api.meteo.request

import pl.telvonix.icm.pogoda.api.meteo.model.Point

/**
 * date is the model run in UNIX seconds; parameters name the series wanted.
 */
data class GetLatestForecastRequest(
    val date: Long,
    val parameters: List<String>,
    val point: Point
)
