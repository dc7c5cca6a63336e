/*
 * Builds one map bitmap by loading the weather map and then its legend through the repository, and
 * drawing them side by side with a bundled borders drawable over the map. The legend request
 * starts only inside the map's success callback, so the loads run one after the other and both
 * send failures to the same error callback. Success gets the combined bitmap only when both loads
 * arrive.
 */
package app.weather.data

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import app.repository.MapImageRepository
import pl.telvonix.icm.pogoda.R

class MapImageSourceImpl (
    private val application: Application,
    private val mapsRepository: MapImageRepository = MapImageRepository(application)
) : MapImageSource {

    private fun decodeBaseLayer(): Bitmap {
        return BitmapFactory.decodeResource(application.resources, R.drawable.borders)
    }

    private fun fetchLegendImage(
        weatherTypeId: Int,
        modelDate: String,
        error: (MapImageSource.MapError) -> Unit,
        success: (Bitmap) -> Unit
    ) {
        mapsRepository.loadLegendImage(
            weatherTypeId,
            modelDate,
            { error(MapImageSource.MapError.toUiError(it)) }, success
        )
    }

    private fun fetchMapImage(
        weatherTypeId: Int,
        hour: Int,
        modelDate: String,
        error: (MapImageSource.MapError) -> Unit,
        success: (Bitmap) -> Unit
    ) {
        mapsRepository.loadMapImage(
            weatherTypeId,
            hour,
            modelDate,
            { error(MapImageSource.MapError.toUiError(it)) }, success
        )
    }

    // Fetches map and legend, draws borders, and combines them into one bitmap.
    override fun fetchMap(
        params: MapImageSource.Params,
        error: (MapImageSource.MapError) -> Unit,
        success: (Bitmap) -> Unit
    ) {
        // imageId is passed on as the hour of the map image.
        fetchMapImage(params.categoryId, params.imageId, params.modelDate, error) { rawMap ->
            fetchLegendImage(params.categoryId, params.modelDate, error) { rawLegend ->
                val borders = decodeBaseLayer()
                // Width is map plus legend and height is the map's: a 600x500 map with a 100x400
                // legend gives 700x500, and a taller legend is cut off at the bottom.
                val output = Bitmap.createBitmap(rawMap.width + rawLegend.width, rawMap.height, rawMap.config)
                val canvas = Canvas(output)
                canvas.drawBitmap(rawMap, 0f, 0f, null)
                // Borders are drawn after the map, at the top-left corner, so they sit on top of
                // it.
                canvas.drawBitmap(borders, 0f, 0f, null)
                canvas.drawBitmap(rawLegend, rawMap.width.toFloat(), 0f, null)
                success(output)
            }
        }
    }
}
