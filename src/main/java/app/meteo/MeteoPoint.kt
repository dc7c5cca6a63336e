/*
 * Holds pointX and pointY as raw strings, unlike City's integer x and y.
 */
package app.meteo

data class MeteoPoint(
    val pointX: String,
    val pointY: String
)
