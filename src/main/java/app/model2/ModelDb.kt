/*
 * Holds one forecast model run as a single record and moves it between three forms: the API
 * response, this Kotlin object and a JSON string. fromForecastResponse builds the record from a
 * GetLatestForecastResponse, converting each series' start time and step to milliseconds. toJson2
 * writes the record with Gson, and fromJson2 reads such a string back. Both Gson calls key the
 * JSON by the Kotlin property names, so renaming a property changes its key, and strings written
 * before the rename no longer fill that property.
 */
package app.model2

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy

import pl.telvonix.icm.pogoda.api.meteo.response.GetLatestForecastResponse

import obdebex.StandardParam
import obdebex.TimeAggregatedParam
import calbevex.MeteogramPoint
import timeunits.parseSecondsToMillis
import timeunits.secondsToMillis

/**
 * Twenty properties: two Long timestamps, the calbevex meteogram, eleven StandardParam series and
 * six TimeAggregatedParam series. The precipitation, storm strength and wind gust series are the
 * ones typed as TimeAggregatedParam. modelFirstTimestamp is taken from the air temperature series
 * alone, so other series may start at a different time.
 */
data class ModelDb(
    // when model was updated
    val modelUpdateTimestamp: Long,
    // time of first data point in milliseconds
    val modelFirstTimestamp: Long,

    val calbevex: MeteogramPoint,

    val airTemperaturePoint: StandardParam,
    val cloudTotalAverage: StandardParam,
    val dewPointTemperaturePoint: StandardParam,
    val fogMax: StandardParam,
    val groundTemperaturePoint: StandardParam,


    val precipitationTotalAverage: TimeAggregatedParam,
    val precipitationTotalMax: TimeAggregatedParam,
    val precipitationTotalProbabilityPoint: TimeAggregatedParam,
    val precipitationTotalTypeMax: TimeAggregatedParam,

    val relativeHumidityAverage: StandardParam,
    val seaLevelPressureAverage: StandardParam,

    val stormStrengthMax: TimeAggregatedParam,

    val visibilityMin: StandardParam,

    val wind10AngleDegreesPoint: StandardParam,
    val wind10SpeedPoint: StandardParam,

    val windChillPoint: StandardParam,
    val windGustMax: TimeAggregatedParam,

    ) {
    /**
     * A named companion, so its functions are called as ModelDb.fromJson2 and so on, and can also
     * be reached through ModelDb.factory; it holds no state of its own.
     */
    companion object factory {
        /**
         * Returns null instead of throwing when the string cannot be turned into a ModelDb.
         */
        fun fromJson2(jsonString: String): ModelDb? {
            // Any Exception from building the parser or from parsing is caught. Malformed JSON and
            // type mismatches therefore both end in null, and the caller cannot tell them apart.
            return try {
                // The DOUBLE policy makes Gson read any value whose declared type is Number as a
                // Double, instead of its lazily parsed default. Gson fills the fields without
                // running the Kotlin primary constructor. A key missing from the string therefore
                // leaves that non-null property null rather than failing at this point.
                GsonBuilder().setNumberToNumberStrategy(ToNumberPolicy.DOUBLE).create()
                    .fromJson(jsonString, ModelDb::class.java)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Builds a record from one forecast response and an update timestamp supplied by the
         * caller, which is stored unchanged. There is no try here, unlike fromJson2, so a failure
         * inside any conversion or nested read goes straight to the caller.
         */
        fun fromForecastResponse(
            response: GetLatestForecastResponse,
            modelUpdateTimestamp: Long,
        ): ModelDb {
            // Each series is built the same way from its entry in response.data. The raw data, the
            // first_timestamp passed through parseSecondsToMillis and the interval passed through
            // secondsToMillis are handed over positionally, in that order. To add a series,
            // declare a new property above and add a matching block here, using the same wrapper
            // type the property declares.
            return ModelDb(
                modelUpdateTimestamp = modelUpdateTimestamp,

                modelFirstTimestamp = parseSecondsToMillis(
                    response.data.airtmp_point.first_timestamp
                ),

                calbevex = MeteogramPoint.fromMeteorogram(
                    response.data.airtmp_point.meteorogram
                ),

                airTemperaturePoint = StandardParam(
                    response.data.airtmp_point.data,

                    parseSecondsToMillis(
                        response.data.airtmp_point.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.airtmp_point.interval
                    )
                ),

                cloudTotalAverage = StandardParam(
                    response.data.cldtot_aver.data,

                    parseSecondsToMillis(
                        response.data.cldtot_aver.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.cldtot_aver.interval
                    )
                ),

                dewPointTemperaturePoint = StandardParam(
                    response.data.dwptmp_point.data,

                    parseSecondsToMillis(
                        response.data.dwptmp_point.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.dwptmp_point.interval
                    )
                ),

                fogMax = StandardParam(
                    response.data.fog_max.data,

                    parseSecondsToMillis(
                        response.data.fog_max.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.fog_max.interval
                    )
                ),

                groundTemperaturePoint = StandardParam(
                    response.data.grdtmp_point.data,

                    parseSecondsToMillis(
                        response.data.grdtmp_point.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.grdtmp_point.interval
                    )
                ),

                precipitationTotalAverage = TimeAggregatedParam(
                    response.data.pcpttl_aver.data,

                    parseSecondsToMillis(
                        response.data.pcpttl_aver.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.pcpttl_aver.interval
                    )
                ),

                precipitationTotalMax = TimeAggregatedParam(
                    response.data.pcpttl_max.data,

                    parseSecondsToMillis(
                        response.data.pcpttl_max.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.pcpttl_max.interval
                    )
                ),

                precipitationTotalProbabilityPoint = TimeAggregatedParam(
                    response.data.pcpttlprob_point.data,

                    parseSecondsToMillis(
                        response.data.pcpttlprob_point.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.pcpttlprob_point.interval
                    )
                ),

                precipitationTotalTypeMax = TimeAggregatedParam(
                    response.data.pcpttl_type_max.data,

                    parseSecondsToMillis(
                        response.data.pcpttl_type_max.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.pcpttl_type_max.interval
                    )
                ),

                relativeHumidityAverage = StandardParam(
                    response.data.realhum_aver.data,

                    parseSecondsToMillis(
                        response.data.realhum_aver.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.realhum_aver.interval
                    )
                ),

                seaLevelPressureAverage = StandardParam(
                    response.data.slpres_aver.data,

                    parseSecondsToMillis(
                        response.data.slpres_aver.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.slpres_aver.interval
                    )
                ),

                stormStrengthMax = TimeAggregatedParam(
                    response.data.storm_strength_max.data,

                    parseSecondsToMillis(
                        response.data.storm_strength_max.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.storm_strength_max.interval
                    )
                ),

                visibilityMin = StandardParam(
                    response.data.visibl_min.data,

                    parseSecondsToMillis(
                        response.data.visibl_min.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.visibl_min.interval
                    )
                ),

                wind10AngleDegreesPoint = StandardParam(
                    response.data.wind10_dr_deg_true_prev_point.data,

                    parseSecondsToMillis(
                        response.data.wind10_dr_deg_true_prev_point.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.wind10_dr_deg_true_prev_point.interval
                    )
                ),

                wind10SpeedPoint = StandardParam(
                    response.data.wind10_sd_true_prev_point.data,

                    parseSecondsToMillis(
                        response.data.wind10_sd_true_prev_point.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.wind10_sd_true_prev_point.interval
                    )
                ),

                windChillPoint = StandardParam(
                    response.data.wchill_point.data,

                    parseSecondsToMillis(
                        response.data.wchill_point.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.wchill_point.interval
                    )
                ),

                windGustMax = TimeAggregatedParam(
                    response.data.wind_gust_max.data,

                    parseSecondsToMillis(
                        response.data.wind_gust_max.first_timestamp
                    ),
                    secondsToMillis(
                        response.data.wind_gust_max.interval
                    )
                ),
            )
        }

        /**
         * Serializes with a default Gson, without the number policy used in fromJson2. That policy
         * only takes effect when reading, so the two functions do not need to share one
         * configuration.
         */
        fun toJson2(modelDb: ModelDb): String {
            return Gson().toJson(modelDb)
        }
    }
}
