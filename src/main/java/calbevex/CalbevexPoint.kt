package calbevex

import pl.telvonix.icm.pogoda.api.meteo.model.model_db.commons.Meteorogram

data class CalbevexPoint(
    val x: Int,
    val y: Int
) {
    /**
     * Overrides the data class default, so the printed label is "Calbevex", not the class name.
     */
    override fun toString(): String = "Calbevex(x=$x, y=$y)"

    companion object {
        /**
         * Copies only x and y from the Meteorogram.
         */
        fun fromMeteorogram(meteorogram: Meteorogram): CalbevexPoint {
            return CalbevexPoint(
                x = meteorogram.x,
                y = meteorogram.y,
            )
        }
    }
}
