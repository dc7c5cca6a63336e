package obdebex

data class StandardParam(val data: List<Number>, val firstTimestamp: Long, val dataInterval: Long) {

    /**
     * With firstTimestamp 1000, dataInterval 60 and 5 points this is 1240; a single point gives
     * firstTimestamp.
     */
    private val lastTimestamp: Long
        get() = firstTimestamp + (dataInterval * (data.size - 1))

    // Interpolates linearly between neighbouring data points; timestamps outside the data range return the first or last value.
    fun valueAt(timestamp: Long): Double {
        // data must not be empty, since first() and last() throw on an empty list.
        if (timestamp < firstTimestamp) {
            return data.first().toDouble()
        }
        if (timestamp > lastTimestamp) {
            return data.last().toDouble()
        }

        val timeToNextFulldata = ((timestamp - firstTimestamp).toDouble() / dataInterval)
        val nextIndexToCalculate = ((timestamp - firstTimestamp) / dataInterval).toInt()
        // Stepping one index back keeps index + 1 inside the list when timestamp equals
        // lastTimestamp.
        val indexToCalculate = if (nextIndexToCalculate == data.size - 1) nextIndexToCalculate - 1 else nextIndexToCalculate

        val dataToCalculate = data[indexToCalculate].toDouble()
        return dataToCalculate + (timeToNextFulldata - indexToCalculate) * (data[indexToCalculate + 1].toDouble() - dataToCalculate)
    }

}
