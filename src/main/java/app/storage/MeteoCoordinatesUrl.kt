/*
 * Builds the coordinates lookup address from a city and a postal code. Both are form-encoded as
 * UTF-8, e.g. Zielona Góra gives Zielona+G%C3%B3ra.
 */
package app.storage

import java.net.URLEncoder

/**
 * The address that answers a city and postal code with a redirect to the meteogram of their grid
 * point (col, row).
 */
class MeteoCoordinatesUrl {

    fun buildUrl(city: String, postalCode: String): String {
        val cityParam = URLEncoder.encode(city, "UTF-8")
        val postalParam = URLEncoder.encode(postalCode, "UTF-8")

        return "https://old.meteo.pl/um/php/coordinates.php?city=$cityParam&postal=$postalParam"
    }
}
