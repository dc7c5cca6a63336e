/*
 * Compresses a bitmap into a file, replacing its contents. use closes the stream even when
 * compress throws.
 */
package app.weather

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object ImageFileWriter {
    fun write(file: File, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int) {
        FileOutputStream(file).use { bitmap.compress(format, quality, it) }
    }
}
