package obdebex

data class TimeAggregatedParam(
    val data: List<Number>,
    val firstTimestamp: Long,
    val dataInterval: Long,
) {

        /**
         * With firstTimestamp 0, dataInterval 10 and 4 points this is 30.
         */
        private val lastTimestamp: Long
            get() = firstTimestamp + (dataInterval * (data.size - 1))

        // Picks a single data point instead of interpolating; timestamps outside the data range return the first or last value.
        fun nearestValueAt(timestamp: Long): Double {
            if (timestamp < firstTimestamp) {
                return data.first().toDouble()
            }
            if (timestamp > lastTimestamp) {
                return data.last().toDouble()
            }

            val position = ((timestamp - firstTimestamp).toDouble() / dataInterval)

            // Negative positions are clamped to 0, and rint rounds halves to even: timestamp 15
            // gives 1.5 and index 2, and timestamp 25 gives 2.5 and index 2 as well.
            val indexToCalculate = Math.rint(if (position < 0.0) 0.0 else position).toInt()
            return data[indexToCalculate].toDouble()
        }

}
