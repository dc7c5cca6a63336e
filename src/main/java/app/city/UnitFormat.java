/*
 * Formats weather values as text in the units chosen in the default SharedPreferences. Each
 * formatter converts from a base unit with UnitConverter (Celsius, m/s, hPa or km), picks a label,
 * then passes the number through formatNumber, which applies the rounding and decimal separator
 * settings. formatRainfall skips conversion and rounding and only swaps the separator.
 */
package app.city;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.weather.UnitConverter;

public abstract class UnitFormat {

    /**
     * An unknown unit sets the value to 0 with an empty label. Without the unit the number is
     * always whole, so 21.6 in c gives "22"; with the unit it follows the rounding setting, giving
     * "21,6 °C" under the defaults.
     */
    public static String formatTemperature(Context context, double value, boolean includeUnit) {
        String unit = PreferenceManager.getDefaultSharedPreferences(context).getString("temperature_unit", "c");
        String unitLabel = "";
        if (unit.equals("c")) {
            unitLabel = includeUnit ? "°C" : "";
        } else if (unit.equals("f")) {
            value = UnitConverter.celsiusToFahrenheit(value);
            unitLabel = includeUnit ? "°F" : "";
        } else if (unit.equals("k")) {
            value = UnitConverter.celsiusToKelvin(value);
            unitLabel = includeUnit ? "K" : "";
        } else {
            value = 0;
        }

        if (includeUnit) return formatNumber(context, value, false) + " " + unitLabel;
        else return formatNumber(context, value, true);
    }

    /**
     * Beaufort shown with its unit is always whole, as in "4 B"; every other case, with or without
     * the unit, follows the rounding setting. An unknown unit gives 0 and an empty label.
     */
    public static String formatWind(Context context, double value, boolean includeUnit) {
        String unit = PreferenceManager.getDefaultSharedPreferences(context).getString("wind_unit", "mps");
        String unitLabel = "";
        if (unit.equals("mps")) {
            unitLabel = "m/s";
        } else if (unit.equals("kmph")) {
            value = UnitConverter.msToKmh(value);
            unitLabel = "km/h";
        } else if (unit.equals("mph")) {
            value = UnitConverter.msToMph(value);
            unitLabel = "mph";
        } else if (unit.equals("knot")) {
            value = UnitConverter.msToKnots(value);
            unitLabel = "kn";
        } else if (unit.equals("b")) {
            value = UnitConverter.msToBeaufort(value);
            unitLabel = "B";
        } else {
            value = 0;
        }

        if (unit.equals("b") && includeUnit)
            return formatNumber(context, value, true) + " " + unitLabel;
        else if (includeUnit) return formatNumber(context, value, false) + " " + unitLabel;
        else return formatNumber(context, value, false);
    }

    /**
     * hPa needs no conversion; an unknown unit gives 0 and an empty label.
     */
    public static String formatPressure(Context context, double value, boolean includeUnit) {
        String unit = PreferenceManager.getDefaultSharedPreferences(context).getString("pressure_unit", "hpa");
        String unitLabel = "";
        if (unit.equals("hpa")) {
            unitLabel = "hPa";
        } else if (unit.equals("mmhg")) {
            value = UnitConverter.hpaToMmHg(value);
            unitLabel = "mmHg";
        } else {
            value = 0;
        }

        if (includeUnit) return formatNumber(context, value, false) + " " + unitLabel;
        else return formatNumber(context, value, false);
    }

    /**
     * unitLabel starts as km, but an unknown unit clears it and sets the value to 0.
     */
    public static String formatVisibility(Context context, double value, boolean includeUnit) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String unit = preferences.getString("visibility_unit", "km");
        String unitLabel = "km";
        if (unit.equals("km")) {
            unitLabel = "km";
        } else if (unit.equals("mi")) {
            value = UnitConverter.kmToMiles(value);
            unitLabel = "mi";
        } else {
            unitLabel = "";
            value = 0;
        }

        if (includeUnit) return formatNumber(context, value, false) + " " + unitLabel;
        else return formatNumber(context, value, false);
    }

    /**
     * No conversion or rounding, so 2.0 becomes "2,0 mm/h" under the default separator; very small
     * values print in exponent form, such as 1.0E-4.
     */
    public static String formatRainfall(Context context, double value, boolean includeUnit) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String separator = preferences.getString("double_separator", ",");

        if (includeUnit)
            return String.valueOf(value).replace(".", separator) + " mm/h";
        else
            return String.valueOf(value).replace(".", separator);
    }

    /**
     * The full double text is kept only when rounding is "1" and wholeNumber is false.
     * Otherwise Math.round gives an int, so 21.46 becomes "21" and -2.5 becomes "-2". An int
     * string has no dot, so the replace only matters in the first branch.
     */
    public static String formatNumber(Context context, double value, boolean wholeNumber) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String rounding = preferences.getString("rounding", "1");
        String separator = preferences.getString("double_separator", ",");

        if (rounding.equals("1") && !wholeNumber) {
            // Prints every digit Java produces, so one third gives "0,3333333333333333" under the
            // default separator.
            return String.valueOf(value).replace(".", separator);
        } else {
            return String.valueOf((int) Math.round(value)).replace(".", separator);
        }
    }
}
