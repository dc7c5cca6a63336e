/*
 * Declares how a map bitmap is requested by category, image id and model date, with failure
 * reported only as NO_CONNECTION, mapped from the repository's error.
 */
package app.weather.data

import android.graphics.Bitmap
import app.repository.MapImageRepository

interface MapImageSource {

    fun fetchMap(
        params: Params,
        error: (MapError) -> Unit,
        success: (Bitmap) -> Unit
    )

    data class Params(
        val categoryId: Int,
        val imageId: Int,
        val modelDate: String
    )
    enum class MapError {
        NO_CONNECTION;

        companion object {
            fun toUiError(error: MapImageRepository.MapError) = when (error) {
                MapImageRepository.MapError.NO_CONNECTION -> NO_CONNECTION
            }
        }
    }
}
