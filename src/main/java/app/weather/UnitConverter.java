/*
 * Static numeric conversions for display: unit changes rounded to fixed decimals, a wind-speed
 * scale lookup, layout-dependent sizes and time offsets, and a UTC hour key.
 */
package app.weather;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public abstract class UnitConverter {

	/**
	 * Width exactly 540 gives 42; every other width gives 57.
	 */
	public static float getRadiusForLayout(int layoutWidth) {
		if(layoutWidth == 540) {
			return 42;
		} else {
			return 57;
		}
	}

	public static double round2(double x) {
		return Math.round(x * 100.0) / 100.0;
	}

	/**
	 * E.g. width 540 and step 7 gives 7 × 8.5714… × 60000 = 3,600,000 ms added; other widths need
	 * step 19 for 10,800,000 ms.
	 */
	public static Long calculateTimeOffset(int layoutWidth, long timestamp, int step) {
		double factor;
		if(layoutWidth == 540) {
			factor = 8.571428571428571;
		} else {
			factor = 9.473684210526315;
		}
		// factor is in minutes per step
		return timestamp + Math.round(step * factor * 60000.0);
	}

	/**
	 * E.g. 1013.25 hPa gives 760.0; the result has one decimal.
	 */
	public static double hpaToMmHg(double hpa) {
		return Math.round(hpa * 0.7500615613 * 10) / 10.0;
	}

	public static double celsiusToFahrenheit(double t) {
		return Math.round((1.8 * t + 32) * 10) / 10.0;
	}

	public static String formatTimestampKey(long timestamp) {
		Instant instant = Instant.ofEpochMilli(timestamp);
		// Ten digits, year down to hour, always in UTC regardless of the device zone.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHH").withZone(ZoneId.of("UTC"));
		return formatter.format(instant);
	}

    /**
     * Each bound is inclusive: 5.5 gives 3, 5.6 gives 4; zero or negative input gives 0 and
     * anything above 32.6 gives 12.
     */
    public static double msToBeaufort(double ms) {
		if(ms <= 0.5) {
			return 0;
		}
		
		if(ms <= 1.5) {
			return 1;
        }

		if(ms <= 3.3) {
			return 2;
        }

		if(ms <= 5.5) {
			return 3;
        }

		if(ms <= 7.9) {
			return 4;
        }

		if(ms <= 10.7) {
			return 5;
        }

		if(ms <= 13.8) {
			return 6;
        }

		if(ms <= 17.1) {
			return 7;
        }

		if(ms <= 20.7) {
			return 8;
        }

		if(ms <= 24.4) {
			return 9;
        }

		if(ms <= 28.4) {
			return 10;
        }


		if(ms <= 32.6) {
			return 11;
        }

		return 12;
    }

    public static double msToKmh(double ms) {
    	return Math.round(ms * 3.6 * 10) / 10.0;
    }

    public static double msToMph(double ms) {
    	return Math.round(ms * 2.23693629 * 10) / 10.0;
    }

    public static double msToKnots(double ms) {
    	return Math.round(ms * 1.943846171789 * 10) / 10.0;
    }

    public static double celsiusToKelvin(double C) {
    	return Math.round((C + 273.15) * 100) / 100.0;
    }

    /**
     * Rounded to three decimals, e.g. 10 km gives 6.214.
     */
    public static double kmToMiles(double km) {
    	return Math.round(km * 0.621371192 * 1000) / 1000.0;
    }

}
