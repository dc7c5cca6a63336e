/*
 * Downloads a page and returns its first ten-digit run, the latest model run date, or "" when
 * there is none.
 */
package app.valvino

import java.net.URL

class LatestRunDateFetcher {

    suspend fun fetchLatestRunDate(): String {
        val dateRegex = Regex("\\d{10}")

        return dateRegex.find(URL("https://old.meteo.pl/xml_um_date.php").readText())?.groupValues?.first() ?: ""
    }

}
