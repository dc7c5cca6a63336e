/*
 * Builds the meteogram picture address from the grid x/y, the run timestamp and the map language.
 * x fills col, y fills row, and the values go in unencoded.
 */
package app.valvino

class MeteogramUrlBuilder {

    enum class MapLanguage {
        PL, EN
    }

    fun buildMapUrl(x: String, y: String, dateTime: String, language: MapLanguage): String {
        // The lowercased enum name becomes the lang parameter, e.g. PL gives pl.
        val lang = language.name.lowercase()

        return "https://old.meteo.pl/um/metco/mgram_pict.php?ntype=0u&fdate=$dateTime&row=$y&col=$x&lang=$lang"
    }

}
