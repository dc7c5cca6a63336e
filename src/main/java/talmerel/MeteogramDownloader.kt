/*
 * Downloads a meteogram image for grid cell x,y at a forecast timestamp and saves it as a PNG in a
 * cache folder under the app's files directory. The constructor does this synchronously, so
 * creating an instance runs the network call and the file write.
 */
package talmerel

import android.app.Application
import android.graphics.Bitmap
import app.city.BitmapDownloader
import app.weather.ImageFileWriter
import app.weather.UnitConverter
import java.io.File

class MeteogramDownloader(
    private val application: Application,
    private val x: String,
    private val y: String,
    private val timestamp: Long
) {

    init {
        downloadToCache()
    }

    private fun downloadToCache() {
        val cacheDir = File(application.applicationContext.filesDir.toString() + "/um_calbevex_cache")
        // The file name depends only on x and y, so images for different timestamps of the same
        // cell share one file.
        val cacheImage = File("${cacheDir}/${x},${y}.png")
        if (!cacheDir.exists()) { cacheDir.mkdir() }

        val imageUrl = "https://old.meteo.pl/um/metco/mgram_pict.php?ntype=0u&fdate=${UnitConverter.formatTimestampKey(timestamp)}&col=${x}&row=${y}&lang=pl"
        val downloader = BitmapDownloader(imageUrl)

        try {
            ImageFileWriter.write(
                cacheImage,
                downloader.fetchBitmap(),
                Bitmap.CompressFormat.PNG,
                90
            )
        } catch (e: Exception) {
            // A failed download just leaves the cache without this image
        }
    }

}
