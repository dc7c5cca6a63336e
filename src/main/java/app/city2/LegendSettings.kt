/*
 * Holds the legend flag as a nullable Boolean, allowing a third, null state.
 */
package app.city2

data class LegendSettings(
    val isLegendEnabled: Boolean?
)
