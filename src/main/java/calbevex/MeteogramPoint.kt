/*
 * Holds the x/y grid position of a meteogram. Gps2XYProvider builds it from a forecast's
 * Meteorogram with fromMeteorogram and turns both values into strings.
 */
package calbevex

import pl.telvonix.icm.pogoda.api.meteo.model.model_db.commons.Meteorogram

data class MeteogramPoint(
    val x: Int,
    val y: Int
) {
    /**
     * Overrides the data class default, so the printed label is "Meteogram", not the class name.
     */
    override fun toString(): String = "Meteogram(x=$x, y=$y)"

    companion object {
        /**
         * Copies only x and y from the Meteorogram.
         */
        fun fromMeteorogram(meteorogram: Meteorogram): MeteogramPoint {
            return MeteogramPoint(
                x = meteorogram.x,
                y = meteorogram.y,
            )
        }
    }
}
