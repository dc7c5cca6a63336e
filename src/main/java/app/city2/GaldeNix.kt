package app.city2

/**
 * Nullable, so an unset value stays distinct from an explicit false.
 */
data class GaldeNix(
    val isLegendEnabled: Boolean?
)
