package pl.telvonix.icm.pogoda.api.meteo.response

import pl.telvonix.icm.pogoda.api.meteo.model.model_db.commons.Meteorogram

data class GetLatestForecastResponse(
    val data: Data
) {
    // One series per requested parameter, keyed by its name.
    data class Data(
        val airtmp_point: Series,
        val cldtot_aver: Series,
        val dwptmp_point: Series,
        val fog_max: Series,
        val grdtmp_point: Series,
        val pcpttl_aver: Series,
        val pcpttl_max: Series,
        val pcpttlprob_point: Series,
        val pcpttl_type_max: Series,
        val realhum_aver: Series,
        val slpres_aver: Series,
        val storm_strength_max: Series,
        val visibl_min: Series,
        val wind10_dr_deg_true_prev_point: Series,
        val wind10_sd_true_prev_point: Series,
        val wchill_point: Series,
        val wind_gust_max: Series,
    )

    /**
     * first_timestamp is UNIX seconds as text and interval is in seconds; meteorogram is the grid
     * point of the request.
     */
    data class Series(
        val data: List<Double>,
        val first_timestamp: String,
        val interval: Int,
        val meteorogram: Meteorogram,
    )
}
