/*
 * Reads default shared preferences to choose the UI language and the night mode.
 * applySavedLanguage maps a stored code to a language tag and calls applyLocale, which sets the
 * JVM default locale and updates the context's resources with a copied configuration.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class LocaleHelper {
	private static void applyLocale(String lang, Context ctx) {
		Locale locale = new Locale(lang);
		Resources resources = ctx.getResources();
		Configuration config = resources.getConfiguration();
		config = new Configuration(config);
		Locale.setDefault(locale);
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
	/**
	 * Hour 0 to 23 in the device's default time zone.
	 */
	public static int getCurrentHour() {
		final Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("HH", Locale.US);
		return Integer.parseInt(format.format(date));
	}

	public static boolean isNightMode(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Only the exact strings true and false are fixed; a missing key reads as false, and any
		// other value compares now with the stored sunrise and sunset.
		String nightMode = prefs.getString("night_mode", "false");

		if (nightMode.equals("true")) {
			return true;
		} else if (nightMode.equals("false")) {
			return false;
		}

		try {
			// E.g. 21:15 with the default 08:00|20:00 is after sunset, so night; exactly at either
			// time counts as day.
			String hrs = prefs.getString("sunrise_and_sunset_last_time", "08:00|20:00");
			String sunriseTime = hrs.split("\\|")[0];
			String sunsetTime = hrs.split("\\|")[1];
			final Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
			String time = format.format(date);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
			sdf.setTimeZone(TimeZone.getDefault());
			Date sunrise = sdf.parse(sunriseTime);
			Date sunset = sdf.parse(sunsetTime);
			Date now = sdf.parse(time);

			if (now.before(sunrise) || now.after(sunset)) {
				return true;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}

		return false;
	}

	public static void applySavedLanguage(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String lang = prefs.getString("language", "default_lang");

		switch (lang) {
			case "lang_en":
				applyLocale("en", ctx);
				break;
			case "lang_de":
				applyLocale("de", ctx);
				break;
			case "lang_pl":
				applyLocale("pl", ctx);
				break;
			case "lang_uk":
				applyLocale("uk", ctx);
				break;
			default:
				// Any other code, including the default_lang fallback, uses the system language.
				lang = Resources.getSystem().getConfiguration().locale.getLanguage();
				applyLocale(lang, ctx);
		}
	}
}
