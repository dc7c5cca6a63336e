/*
 * Formats a millisecond timestamp in the default time zone, and Base64-encodes UTF-8 text without
 * line breaks, e.g. ab gives YWI=.
 */
package app.weather

import android.util.Base64
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    // Local date and hour of a map frame, e.g. "16.12 14:00".
    fun format(timestamp: Long): String = SimpleDateFormat("dd.MM HH:mm", Locale.US).format(Date(timestamp))

    fun toUserAgent(text: String): String = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)
}
