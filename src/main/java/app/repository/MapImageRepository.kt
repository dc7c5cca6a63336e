/*
 * Supplies weather map and legend bitmaps for a model run, using PNG files in
 * filesDir/um_maps_cache before downloading. Both loaders translate the caller's category index (0
 * to 17) into server codes. Each first tries a cached file that decodes, and otherwise downloads
 * with BitmapDownloader, stores the image and delivers it. The cache file names do not include
 * modelDate, so images from an earlier run keep being served until clearCache deletes them.
 */
package app.repository

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.city.BitmapDownloader
import app.weather.ImageFileWriter
import java.io.File

class MapImageRepository(
    private val application: Application
) {

    enum class MapError {
        NO_CONNECTION
    }

    fun loadLegendImage(category: Int, modelDate: String, error: (MapError) -> Unit, success: (Bitmap) -> Unit) {
        // The parameter is shadowed by the server's legend id. For example, category 3 gives id
        // 16, the file "legend_16.png" and cat=16 in the URL.
        val category = categoryId(category)

        val mapCacheDir = File("${application.applicationContext.filesDir}/um_maps_cache")

        val legendFile = File("${mapCacheDir}/legend_$category.png")

        if (legendFile.exists()) {
            // decodeFile returns null for an unreadable file, and the code then falls through to a
            // download.
            val legendImageBitmap = BitmapFactory.decodeFile(legendFile.absolutePath)

            if (legendImageBitmap != null) {
                success(legendImageBitmap)

                return
            }
        }

        if (!mapCacheDir.exists()) mapCacheDir.mkdir()

        val legendUrl = "https://bardzotest.meteo.pl/get_leg?model=0&date=$modelDate&cat=$category"
        val legendImageDownloader = BitmapDownloader(legendUrl)

        try {
            val legendImageBitmap = legendImageDownloader.fetchBitmap()

            // The image is stored only when no file exists at that path.
            if (!legendFile.exists()) {
                ImageFileWriter.write(legendFile, legendImageBitmap, Bitmap.CompressFormat.PNG, 90)
            }

            success(legendImageBitmap)
        } catch (_: Exception) {
            error(MapError.NO_CONNECTION)
        }
    }

    fun loadMapImage(category: Int, hour: Int, modelDate: String, error: (MapError) -> Unit, success: (Bitmap) -> Unit) {
        // For example, category 3 becomes "PRECIP1H_". With hour 6 the file is "PRECIP1H__6.png".
        val category = fileCodeFor(category)

        val mapCacheDir = File("${application.applicationContext.filesDir}/um_maps_cache")

        val mapFile = File("${mapCacheDir}/${category}_$hour.png")

        if (mapFile.exists()) {
            val mapImageBitmap = BitmapFactory.decodeFile(mapFile.absolutePath)
            if (mapImageBitmap != null) {
                success(mapImageBitmap)

                return
            }
        }

        if (!mapCacheDir.exists()) mapCacheDir.mkdir()

        // The hour is padded to two digits and followed by "00". With run date D and hour 6, the
        // path is "PRECIP1H_D+0600.png".
        val mapUrl = "https://bardzotest.meteo.pl/um4/pict/$modelDate/$category$modelDate+${hour.toString().padStart(2, '0')}00.png"
        val mapImageDownloader = BitmapDownloader(mapUrl)

        try {
            val mapImageBitmap = mapImageDownloader.fetchBitmap()

            if (!mapFile.exists()) {
                ImageFileWriter.write(mapFile, mapImageBitmap, Bitmap.CompressFormat.PNG, 90)
            }

            success(mapImageBitmap)
        } catch (_: Exception) {
            error(MapError.NO_CONNECTION)
        }
    }

    companion object {

        /**
         * Deletes only regular files directly inside the cache folder, leaving subdirectories and
         * their contents alone.
         */
        fun clearCache(application: Application) {
            val mapCacheDir = File("${application.applicationContext.filesDir}/um_maps_cache")

            if (mapCacheDir.exists()) {
                mapCacheDir.listFiles()?.forEach {
                    if (!it.isDirectory) {
                        it.delete()
                    }
                }
            }
        }

        // Legend category id used by the server for each map category
        private fun categoryId(category: Int) = when (category) {
            0 -> 0
            1 -> 1
            2 -> 2
            // Indices 3 to 5 map to 16 to 18, and indices 6 to 17 shift down to 4 to 15. An
            // unknown index yields "" and so "legend_.png".
            3 -> 16
            4 -> 17
            5 -> 18
            6 -> 4
            7 -> 5
            8 -> 6
            9 -> 7
            10 -> 8
            11 -> 9
            12 -> 10
            13 -> 11
            14 -> 12
            15 -> 13
            16 -> 14
            17 -> 15
            else -> ""
        }

        // File name prefix of the map image for each map category
        private fun fileCodeFor(category: Int) = when (category) {
            0  -> "16222_"
            1  -> "03236_"
            2  -> "00024_"
            3  -> "PRECIP1H_"
            4  -> "PRECIPMAX1H_"
            // These prefixes end in a letter rather than "_", so the run date follows them
            // directly in the URL.
            5  -> "66300M"
            6  -> "66305M"
            7  -> "03225_"
            8  -> "03463S"
            9  -> "03281_"
            10 -> "03248_"
            11 -> "03245_"
            12 -> "03246_"
            13 -> "09202_"
            14 -> "09203_"
            15 -> "09204_"
            16 -> "09205_"
            17 -> "ALL_"
            else -> ""
        }

    }

}
