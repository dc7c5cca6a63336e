/*
 * Turns raw weather numbers into localized text using the Android Context's string resources.
 * getRangeLabel maps a signed integer speed onto a fixed set of bands. getWeatherDescription picks
 * a day or a night phrase, choosing between them from sunrise, sunset and time, then uses
 * temperature, fog, precipitation, storm level, wind and cloud cover. The two direction methods
 * share getDirectionIndex, which turns a bearing into a position in the private CompassDirection
 * enum, and each constant there holds an icon resource and a name resource. WindText keeps no
 * state, and all of its methods are static, so calls can happen in any order.
 */
package app.weather;

import app.city.AstroTimes;

import android.content.Context;
import pl.telvonix.icm.pogoda.R;

/**
 * Declared abstract and holds only static members, so it cannot be instantiated itself and callers
 * use its methods through the class name.
 */
public abstract class WindText {

    /**
     * Returns the label of the band that holds speed. Negative speeds mostly use _negative
     * variants of the positive labels, in reverse order, so values nearer zero give calmer labels.
     * Most bands are seven values wide; the exceptions are 0 to 5, 97 to 100, -99 to -94 and -2 to
     * 0. Any value above 100 or below -99 falls through to the final else and gets the calm label,
     * so 150 and -120 both return the calm text.
     */
    public static String getRangeLabel(Context context, int speed) {
        // Bounds are inclusive at both ends. Branches test the positive bands first and then the
        // negative ones from -99 upward. For example, 30 falls in 27 to 33 and returns the fast
        // label, while -30 falls in -30 to -24 and returns moderate_negative. Speeds -2 and -1
        // give the same calm label as 0 to 5, and -9 to -3 use the met_calm resource instead of a
        // _negative one.
        if (speed >= 0 && speed <= 5)
            return context.getString(R.string.loc_text_calm);
        else if (speed >= 6 && speed <= 12)
            return context.getString(R.string.loc_text_very_slow);
        else if (speed >= 13 && speed <= 19)
            return context.getString(R.string.loc_text_slow);
        else if (speed >= 20 && speed <= 26)
            return context.getString(R.string.loc_text_moderate);
        else if (speed >= 27 && speed <= 33)
            return context.getString(R.string.loc_text_fast);
        else if (speed >= 34 && speed <= 40)
            return context.getString(R.string.loc_text_very_fast);
        else if (speed >= 41 && speed <= 47)
            return context.getString(R.string.loc_text_intense);
        else if (speed >= 48 && speed <= 54)
            return context.getString(R.string.loc_text_violent);
        else if (speed >= 55 && speed <= 61)
            return context.getString(R.string.loc_text_extreme);
        else if (speed >= 62 && speed <= 68)
            return context.getString(R.string.loc_text_hurricane);
        else if (speed >= 69 && speed <= 75)
            return context.getString(R.string.loc_text_severe_hurricane);
        else if (speed >= 76 && speed <= 82)
            return context.getString(R.string.loc_text_tropical_storm);
        else if (speed >= 83 && speed <= 89)
            return context.getString(R.string.loc_text_violent_storm);
        else if (speed >= 90 && speed <= 96)
            return context.getString(R.string.loc_text_tropical_depression);
        else if (speed >= 97 && speed <= 100)
            return context.getString(R.string.loc_text_tornado);
        else if (speed >= -99 && speed <= -94)
            return context.getString(R.string.loc_text_tornado);
        else if (speed >= -93 && speed <= -87)
            return context.getString(R.string.loc_text_violent_storm_negative);
        else if (speed >= -86 && speed <= -80)
            return context.getString(R.string.loc_text_tropical_storm_negative);
        else if (speed >= -79 && speed <= -73)
            return context.getString(R.string.loc_text_severe_hurricane_negative);
        else if (speed >= -72 && speed <= -66)
            return context.getString(R.string.loc_text_hurricane_negative);
        else if (speed >= -65 && speed <= -59)
            return context.getString(R.string.loc_text_extreme_negative);
        else if (speed >= -58 && speed <= -52)
            return context.getString(R.string.loc_text_violent_negative);
        else if (speed >= -51 && speed <= -45)
            return context.getString(R.string.loc_text_intense_negative);
        else if (speed >= -44 && speed <= -38)
            return context.getString(R.string.loc_text_very_fast_negative);
        else if (speed >= -37 && speed <= -31)
            return context.getString(R.string.loc_text_fast_negative);
        else if (speed >= -30 && speed <= -24)
            return context.getString(R.string.loc_text_moderate_negative);
        else if (speed >= -23 && speed <= -17)
            return context.getString(R.string.loc_text_slow_negative);
        else if (speed >= -16 && speed <= -10)
            return context.getString(R.string.loc_text_very_slow_negative);
        else if (speed >= -9 && speed <= -3)
            return context.getString(R.string.loc_text_met_calm);
        else if (speed >= -2 && speed <= 0)
            return context.getString(R.string.loc_text_calm);
        else
            return context.getString(R.string.loc_text_calm);
    }

    /**
     * Builds a text description from the first branch whose test matches, so branch order is part
     * of the rules. A true result from isTimeInRange selects the day table; anything else selects
     * the night table. Both tables use the same thresholds: precipitation 0 vs above 0,
     * precipitation 4, wind 11.5, fog 85, temperature 0 and 30, and cloud cover cuts at
     * 20/40/60/75 or 50.
     */
    public static String getWeatherDescription(Context context, String sunrise, String sunset, String time, double temperature, int fogPercent, double precipitation, int stormLevel, double windSpeed, int cloudCover) {
        //day==========================================================
        if (AstroTimes.isTimeInRange(sunrise, sunset, time)) {
            // Any storm level above 0 settles the result in this block, ahead of the fog, heat
            // and wind tests below. Without storms, precipitation 0 is handled first: fog 85 or
            // more wins, then calm wind below 11.5 is split by cloud cover, which covers every
            // cloud cover. Precipitation above 0 is then split by temperature, precipitation 4,
            // wind 11.5 and cloud cover 50, which covers every such case. Precipitation 0 with
            // wind 11.5 or more reaches the stormy tests. The last else is reached only by a
            // negative precipitation or a NaN input.
            if (stormLevel > 0) {
                // Precipitation 0 splits on cloud cover 20 alone; temperature and wind are ignored
                // here. With precipitation above 0 and a cloud cover of 0 or less, no test below
                // matches and the final else is returned whatever the temperature. A temperature
                // below 0 with any positive precipitation takes one result regardless of the
                // precipitation 4 cut.
                if (precipitation == 0 && cloudCover < 20)
                    return context.getString(R.string.loc_wdsc_cloudy_no_rain);
                else if (precipitation == 0)
                    return context.getString(R.string.loc_wdsc_overcast_skies_day);
                else if (temperature >= 0 && precipitation > 0 && precipitation < 4 && cloudCover > 0 && cloudCover < 75)
                    return context.getString(R.string.loc_wdsc_periods_of_snow_day);
                else if (temperature >= 0 && precipitation > 0 && precipitation < 4 && cloudCover >= 75)
                    return context.getString(R.string.loc_wdsc_definitely_snow_day);
                else if (temperature < 0 && precipitation > 0 && cloudCover > 0)
                    return context.getString(R.string.loc_wdsc_slight_chance_snow_day);
                else if (temperature >= 0 && precipitation >= 4 && cloudCover > 0 && cloudCover < 75)
                    return context.getString(R.string.loc_wdsc_a_blizzard_day);
                else if (temperature >= 0 && precipitation >= 4 && cloudCover >= 75)
                    return context.getString(R.string.loc_wdsc_blizzard_day);
                else
                    return context.getString(R.string.loc_wdsc_mostly_cloudy_with_a_chance_of_rain_day);
            } else if (fogPercent >= 85 && precipitation == 0 && cloudCover >= 75)
                return context.getString(R.string.loc_wdsc_rain_likely_day);
            else if (fogPercent >= 85 && precipitation == 0)
                return context.getString(R.string.loc_wdsc_probability_of_rain_day);
            else if (temperature > 30 && precipitation == 0 && windSpeed < 11.5 && cloudCover < 20)
                return context.getString(R.string.loc_wdsc_mostly_sunny_day);
            else if (precipitation == 0 && windSpeed < 11.5 && cloudCover < 20)
                return context.getString(R.string.loc_wdsc_clear_day);
            else if (precipitation == 0 && windSpeed < 11.5 && cloudCover >= 20 && cloudCover < 40)
                return context.getString(R.string.loc_wdsc_mostly_clear_day);
            else if (precipitation == 0 && windSpeed < 11.5 && cloudCover >= 40 && cloudCover < 60)
                return context.getString(R.string.loc_wdsc_partly_cloudy_day);
            else if (precipitation == 0 && windSpeed < 11.5 && cloudCover >= 60 && cloudCover < 75)
                return context.getString(R.string.loc_wdsc_mostly_cloudy_day);
            else if (precipitation == 0 && windSpeed < 11.5 && cloudCover >= 75)
                return context.getString(R.string.loc_wdsc_cloudy_day);
            // if any precipitation then =======================================
            else if (temperature >= 0 && precipitation > 0 && precipitation < 4 && windSpeed < 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_occasional_light_rain_day);
            else if (temperature >= 0 && precipitation > 0 && precipitation < 4 && windSpeed >= 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_a_rainstorm_day);
            else if (temperature >= 0 && precipitation > 0 && precipitation < 4 && windSpeed < 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_periods_of_rain_day);
            else if (temperature >= 0 && precipitation > 0 && precipitation < 4 && windSpeed >= 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_rainstorm_day);
            else if (temperature < 0 && precipitation > 0 && precipitation < 4 && windSpeed < 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_a_little_ice_day);
            else if (temperature < 0 && precipitation > 0 && precipitation < 4 && windSpeed >= 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_some_ice_day);
            else if (temperature < 0 && precipitation > 0 && precipitation < 4 && windSpeed < 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_periods_of_freezing_rain_day);
            else if (temperature < 0 && precipitation > 0 && precipitation < 4 && windSpeed >= 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_periods_of_ice_day);
            else if (temperature >= 0 && precipitation >= 4 && windSpeed < 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_occasional_heavy_rain_day);
            else if (temperature >= 0 && precipitation >= 4 && windSpeed >= 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_a_rainstorm_day);
            else if (temperature >= 0 && precipitation >= 4 && windSpeed < 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_a_heavy_rain_day);
            else if (temperature >= 0 && precipitation >= 4 && windSpeed >= 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_rainstorm_day);
            else if (temperature < 0 && precipitation >= 4 && windSpeed < 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_a_little_ice_day);
            else if (temperature < 0 && precipitation >= 4 && windSpeed >= 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_some_ice_day);
            else if (temperature < 0 && precipitation >= 4 && windSpeed < 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_periods_of_freezing_rain_day);
            else if (temperature < 0 && precipitation >= 4 && windSpeed >= 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_periods_of_ice_day);
            // stormy weather =========================================
            else if (precipitation == 0 && windSpeed >= 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_windy_day);
            else if (precipitation == 0 && windSpeed >= 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_dust_day);
            else
                return context.getString(R.string.loc_wdsc_mostly_cloudy_with_a_chance_of_rain_day);
        }
        //night =========================================================
        else {
            // Night runs the same tests in the same order as the day block, with the same
            // thresholds, and differs only in the resource each branch returns. Several night
            // branches return the same resources as the day block: fog with cloud cover 75 or
            // more, calm wind with cloud cover 75 or more, and every positive-precipitation case
            // with cloud cover 50 or more. Trace with storm 0, fog 50, precipitation 0, wind 5 and
            // cloud 30: both fog tests fail, the heat and clear tests fail on cloud below 20, and
            // the result is mostly_clear_night.
            if (stormLevel > 0) {
                // As in the day block, precipitation 0 is decided by cloud cover 20 only. A
                // positive precipitation with a cloud cover of 0 or less ends in the final else.
                if (precipitation == 0 && cloudCover < 20)
                    return context.getString(R.string.loc_wdsc_cloudy_no_rain);
                else if (precipitation == 0)
                    return context.getString(R.string.loc_wdsc_overcast_skies_night);
                else if (temperature >= 0 && precipitation > 0 && precipitation < 4 && cloudCover > 0 && cloudCover < 75)
                    return context.getString(R.string.loc_wdsc_periods_of_snow_night);
                else if (temperature >= 0 && precipitation > 0 && precipitation < 4 && cloudCover >= 75)
                    return context.getString(R.string.loc_wdsc_definitely_snow_day);
                else if (temperature < 0 && precipitation > 0 && cloudCover > 0)
                    return context.getString(R.string.loc_wdsc_slight_chance_snow_night);
                else if (temperature >= 0 && precipitation >= 4 && cloudCover > 0 && cloudCover < 75)
                    return context.getString(R.string.loc_wdsc_a_blizzard_night);
                else if (temperature >= 0 && precipitation >= 4 && cloudCover >= 75)
                    return context.getString(R.string.loc_wdsc_blizzard_day);
                else
                    return context.getString(R.string.loc_wdsc_mostly_cloudy_with_a_chance_of_rain_night);
            } else if (fogPercent >= 85 && precipitation == 0 && cloudCover >= 75)
                return context.getString(R.string.loc_wdsc_rain_likely_day);
            else if (fogPercent >= 85 && precipitation == 0)
                return context.getString(R.string.loc_wdsc_probability_of_rain_night);
            else if (temperature > 30 && precipitation == 0 && windSpeed < 11.5 && cloudCover < 20)
                return context.getString(R.string.loc_wdsc_hot_clear_night);
            else if (precipitation == 0 && windSpeed < 11.5 && cloudCover < 20)
                return context.getString(R.string.loc_wdsc_clear_night);
            else if (precipitation == 0 && windSpeed < 11.5 && cloudCover >= 20 && cloudCover < 40)
                return context.getString(R.string.loc_wdsc_mostly_clear_night);
            else if (precipitation == 0 && windSpeed < 11.5 && cloudCover >= 40 && cloudCover < 60)
                return context.getString(R.string.loc_wdsc_partly_cloudy_night);
            else if (precipitation == 0 && windSpeed < 11.5 && cloudCover >= 60 && cloudCover < 75)
                return context.getString(R.string.loc_wdsc_mostly_cloudy_night);
            else if (precipitation == 0 && windSpeed < 11.5 && cloudCover >= 75)
                return context.getString(R.string.loc_wdsc_cloudy_day);
            // if any precipitation then
            else if (temperature >= 0 && precipitation > 0 && precipitation < 4 && windSpeed < 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_occasional_light_rain_night);
            else if (temperature >= 0 && precipitation > 0 && precipitation < 4 && windSpeed >= 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_a_rainstorm_night);
            else if (temperature >= 0 && precipitation > 0 && precipitation < 4 && windSpeed < 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_periods_of_rain_day);
            else if (temperature >= 0 && precipitation > 0 && precipitation < 4 && windSpeed >= 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_rainstorm_day);
            else if (temperature < 0 && precipitation > 0 && precipitation < 4 && windSpeed < 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_a_little_ice_night);
            else if (temperature < 0 && precipitation > 0 && precipitation < 4 && windSpeed >= 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_some_ice_night);
            else if (temperature < 0 && precipitation > 0 && precipitation < 4 && windSpeed < 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_periods_of_freezing_rain_day);
            else if (temperature < 0 && precipitation > 0 && precipitation < 4 && windSpeed >= 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_periods_of_ice_day);
            else if (temperature >= 0 && precipitation >= 4 && windSpeed < 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_occasional_heavy_rain_night);
            else if (temperature >= 0 && precipitation >= 4 && windSpeed >= 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_a_rainstorm_night);
            else if (temperature >= 0 && precipitation >= 4 && windSpeed < 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_a_heavy_rain_day);
            else if (temperature >= 0 && precipitation >= 4 && windSpeed >= 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_rainstorm_day);
            else if (temperature < 0 && precipitation >= 4 && windSpeed < 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_a_little_ice_night);
            else if (temperature < 0 && precipitation >= 4 && windSpeed >= 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_some_ice_night);
            else if (temperature < 0 && precipitation >= 4 && windSpeed < 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_periods_of_freezing_rain_day);
            else if (temperature < 0 && precipitation >= 4 && windSpeed >= 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_periods_of_ice_day);
            // stormy weather =========================================
            else if (precipitation == 0 && windSpeed >= 11.5 && cloudCover < 50)
                return context.getString(R.string.loc_wdsc_mostly_cloudy_windy_night);
            else if (precipitation == 0 && windSpeed >= 11.5 && cloudCover >= 50)
                return context.getString(R.string.loc_wdsc_windy_night);
            else
                return context.getString(R.string.loc_wdsc_mostly_cloudy_with_a_chance_of_rain_night);
        }
    }

    /**
     * Maps a bearing in degrees to one of eight 45-degree sectors centred on 0, 45, 90 and so on.
     * It returns 0 for north through 7 for north-west, in the same order as the CompassDirection
     * constants. The int argument is widened to double for each comparison, so a whole-degree
     * bearing never lands on a half-degree bound: 22 gives 0 and 23 gives 1.
     */
    private static int getDirectionIndex(int direction) {
        // Represents the major and intermediate compass directions
        // These sectors are two times larger than a 16-rhumb compass
        int index;
        // Every negative bearing passes this first test and counts as north. Any bearing of 338 or
        // more, including 360 and above, reaches the last else and also counts as north. No modulo
        // 360 is applied, so -30 and 380 both give 0.
        if (direction < 22.5) {
            // north
            index = 0;
        } else if (direction < 67.5) {
            // north-east
            index = 1;
        } else if (direction < 112.5) {
            // east
            index = 2;
        } else if (direction < 157.5) {
            // south-east
            index = 3;
        } else if (direction < 202.5) {
            // south
            index = 4;
        } else if (direction < 247.5) {
            // south-west
            index = 5;
        } else if (direction < 292.5) {
            // west
            index = 6;
        } else if (direction < 337.5) {
            // north-west
            index = 7;
        } else {
            // north
            index = 0;
        }
        // The result is always between 0 and 7, which keeps the lookups in getDirectionIcon and
        // getDirectionName inside the eight-element values() array. Example: 200 fails every test
        // up to 157.5, passes direction < 202.5 and returns 4, the position of S.
        return index;
    }

    /**
     * Returns the text of the icon string resource for the sector that holds direction; for
     * example, 90 gives the east icon string.
     */
    public static String getDirectionIcon(Context context, int direction) {
        int index = getDirectionIndex(direction);
        // values() lists the constants in declaration order, so the index from getDirectionIndex
        // selects the matching sector. Reordering the enum would change which direction every
        // bearing maps to. Java builds a new array on each values() call.
        CompassDirection[] compassDirection = CompassDirection.values();
        // getIconResId reads the first constructor argument of the chosen constant.
        int id = CompassDirection.getIconResId(compassDirection[index]);
        // getString resolves the resource id for the current locale, so the icon comes back as
        // text rather than as a drawable.
        return context.getString(id);
    }

    /**
     * Uses the same lookup as getDirectionIcon but reads the name resource. For example, 300 falls
     * between 292.5 and 337.5 and gives the north-west name.
     */
    public static String getDirectionName(Context context, int direction) {
        int index = getDirectionIndex(direction);
        CompassDirection[] compassDirection = CompassDirection.values();
        // getNameResId reads the second constructor argument of the chosen constant.
        int id = CompassDirection.getNameResId(compassDirection[index]);
        return context.getString(id);
    }

    /**
     * Holds eight constants in clockwise order from north. Each constant's ordinal must equal the
     * index getDirectionIndex returns for its sector, because the direction methods pick constants
     * by position. Each constant pairs an icon string resource with a name string resource.
     */
    private enum CompassDirection {
        /**
         * The first argument is the icon resource and the second is the name resource, and every
         * constant follows that order.
         */
        N(R.string.loc_icon_wind_direction_north, R.string.wind_direction_north),
        NE(R.string.loc_icon_wind_direction_northeast, R.string.wind_direction_northeast),
        E(R.string.loc_icon_wind_direction_east, R.string.wind_direction_east),
        SE(R.string.loc_icon_wind_direction_southeast, R.string.wind_direction_southeast),
        S(R.string.loc_icon_wind_direction_south, R.string.wind_direction_south),
        SW(R.string.loc_icon_wind_direction_southwest, R.string.wind_direction_southwest),
        W(R.string.loc_icon_wind_direction_west, R.string.wind_direction_west),
        /**
         * NW has ordinal 7, the largest index getDirectionIndex can return.
         */
        NW(R.string.loc_icon_wind_direction_northwest, R.string.wind_direction_northwest);

        /**
         * Resource id of the string shown as the direction icon, set once by the constructor.
         */
        private final int iconResId;
        /**
         * Resource id of the direction's display name.
         */
        private final int nameResId;

        /**
         * Runs once for each constant when the enum is initialized, and stores both ids in final
         * fields that never change afterwards.
         */
        CompassDirection(int iconResId, int nameResId) {
            this.iconResId = iconResId;
            this.nameResId = nameResId;
        }

        /**
         * Takes the constant as an argument instead of using this, so a null argument throws
         * NullPointerException. Its callers only pass elements of values().
         */
        static int getIconResId(CompassDirection compassDirection) {
            // Returns the icon id fixed at construction.
            return compassDirection.iconResId;
        }

        /**
         * Counterpart of getIconResId for the name resource, and it throws on a null argument in
         * the same way.
         */
        static int getNameResId(CompassDirection compassDirection) {
            return compassDirection.nameResId;
        }

    }

}
