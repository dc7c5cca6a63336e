/*
 * Converts whole seconds, given as an Int or a decimal string, to milliseconds.
 */
package timeunits

private const val MILLIS_PER_SECOND = 1000L

fun secondsToMillis(seconds: Int): Long = seconds * MILLIS_PER_SECOND
fun parseSecondsToMillis(seconds: String): Long = seconds.toLong() * MILLIS_PER_SECOND
