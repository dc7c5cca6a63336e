/*
 * Holds evenly spaced samples that start at firstTimestamp, one every dataInterval. valueAt
 * answers for any time and uses the derived lastTimestamp to clamp times past the end.
 */
package obdebex

data class StandardParam(val data: List<Number>, val firstTimestamp: Long, val dataInterval: Long) {

    private val lastTimestamp: Long
        get() = firstTimestamp + (dataInterval * (data.size - 1))

    // Interpolates linearly between neighbouring data points; timestamps outside the data range return the first or last value.
    fun valueAt(timestamp: Long): Double {
        if (timestamp < firstTimestamp) {
            return data.first().toDouble()
        }
        if (timestamp > lastTimestamp) {
            return data.last().toDouble()
        }

        val position = ((timestamp - firstTimestamp).toDouble() / dataInterval)
        val lowerIndex = ((timestamp - firstTimestamp) / dataInterval).toInt()
        // At exactly lastTimestamp the lower index is the final one, so it steps back one to keep
        // index + 1 in range. With interval 10, first 0 and three points, timestamp 20 uses index
        // 1 and a fraction of 1, which gives data[2].
        val indexToCalculate = if (lowerIndex == data.size - 1) lowerIndex - 1 else lowerIndex

        val dataToCalculate = data[indexToCalculate].toDouble()
        return dataToCalculate + (position - indexToCalculate) * (data[indexToCalculate + 1].toDouble() - dataToCalculate)
    }

}
