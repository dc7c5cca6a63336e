/*
 * Builds localized weather text from forecast values and string resources: a comma-joined
 * description, tendency and offset labels, a relative day label and a list of timed warnings.
 * Every method takes a Context only to read strings. getDayLabel relies on the private
 * describeWeekday for days other than today and tomorrow.
 */
package app.weather;

import android.content.Context;
import android.text.format.DateUtils;
import pl.telvonix.icm.pogoda.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class WeatherText {
  public static String describeWeather(Context ctx, int cloudCover, int fogPercent, double precipitation, int stormLevel, double temperature, double windSpeed) {
      // Percent maps to eighths by truncation: 50 gives 4, 99 gives 7, 100 gives 8; above 112 the
      // result is 9 and reads as unknown.
      int cloudCoverOktas = (int) ((cloudCover / 100.0) * 8.0);
	  // The cloud text always comes first; each later part is appended after a comma.
	  String weatherDesc = "";
	  if(cloudCoverOktas == 0) {
		  weatherDesc += ctx.getString(R.string.clear);
	  } else if(cloudCoverOktas == 1) {
		  weatherDesc += ctx.getString(R.string.clouds_1);
	  } else if(cloudCoverOktas == 2) {
		  weatherDesc += ctx.getString(R.string.clouds_2);
	  } else if(cloudCoverOktas == 3) {
		  weatherDesc += ctx.getString(R.string.clouds_3);
	  } else if(cloudCoverOktas == 4) {
		  weatherDesc += ctx.getString(R.string.clouds_4);
	  } else if(cloudCoverOktas == 5) {
		  weatherDesc += ctx.getString(R.string.clouds_5);
	  } else if(cloudCoverOktas == 6) {
		  weatherDesc += ctx.getString(R.string.clouds_6);
	  } else if(cloudCoverOktas == 7) {
		  weatherDesc += ctx.getString(R.string.clouds_7);
	  } else if(cloudCoverOktas == 8) {
		  weatherDesc += ctx.getString(R.string.clouds_8);
	  } else {
		  weatherDesc += ctx.getString(R.string.unknown);
	  }

	  // Rain at zero degrees and above, snow below zero; both use the same bounds, e.g. 2.0 at 5
	  // degrees adds rain_3. Zero or negative precipitation adds neither.
	  if(precipitation > 0 && temperature >= 0) {
		  if(precipitation < 0.25) {
			  weatherDesc += ", " + ctx.getString(R.string.rain_1);
		  } else if(precipitation < 1) {
			  weatherDesc += ", " + ctx.getString(R.string.rain_2);
		  } else if(precipitation < 4) {
			  weatherDesc += ", " + ctx.getString(R.string.rain_3);
		  } else if(precipitation < 16) {
			  weatherDesc += ", " + ctx.getString(R.string.rain_4);
		  } else if(precipitation < 50) {
			  weatherDesc += ", " + ctx.getString(R.string.rain_5);
		  } else if(precipitation >= 50) {
			  weatherDesc += ", " + ctx.getString(R.string.rain_6);
		  }
	  }

      if(precipitation > 0 && temperature < 0) {
	      if(precipitation < 0.25) {
		      weatherDesc += ", " + ctx.getString(R.string.snow_1);
	      } else if(precipitation < 1) {
		      weatherDesc += ", " + ctx.getString(R.string.snow_2);
	      } else if(precipitation < 4) {
		      weatherDesc += ", " + ctx.getString(R.string.snow_3);
	      } else if(precipitation < 16) {
		      weatherDesc += ", " + ctx.getString(R.string.snow_4);
	      } else if(precipitation < 50) {
		      weatherDesc += ", " + ctx.getString(R.string.snow_5);
	      } else if(precipitation >= 50) {
		      weatherDesc += ", " + ctx.getString(R.string.snow_6);
	      }
      }

      // Only stormLevel values 1 to 3 add text; any other value adds nothing.
      if(stormLevel == 1) {
	      weatherDesc += ", " + ctx.getString(R.string.obs_fog);
      } else if(stormLevel == 2) {
      		weatherDesc += ", " + ctx.getString(R.string.mist);
      } else if(stormLevel == 3) {
      		weatherDesc += ", " + ctx.getString(R.string.drizzle_snow);
      }

	  // Only speeds above 8 and below 36.9 add text; e.g. 12 adds wind_2, while 40 adds nothing.
	  if(windSpeed > 8) {
		  if(windSpeed < 10.7) {
			  weatherDesc += ", " + ctx.getString(R.string.wind_1);
		  } else if(windSpeed < 13.8) {
			  weatherDesc += ", " + ctx.getString(R.string.wind_2);
		  } else if(windSpeed < 17.1) {
			  weatherDesc += ", " + ctx.getString(R.string.wind_3);
		  } else if(windSpeed < 20.7) {
			  weatherDesc += ", " + ctx.getString(R.string.wind_4);
		  } else if(windSpeed < 24.4) {
			  weatherDesc += ", " + ctx.getString(R.string.wind_5);
		  } else if(windSpeed < 28.4) {
			  weatherDesc += ", " + ctx.getString(R.string.wind_6);
		  } else if(windSpeed < 32.6) {
			  weatherDesc += ", " + ctx.getString(R.string.wind_7);
		  } else if(windSpeed < 36.9) {
			  weatherDesc += ", " + ctx.getString(R.string.wind_8);
		  }
	  }

      // Below 30 adds nothing; 30 to 79 adds humid_1, and 80 and up adds the lowercased very_humid
      // text.
      if(fogPercent >= 30) {
            if(fogPercent < 80) {
                weatherDesc += ", " + ctx.getString(R.string.humid_1);
            } else {
                weatherDesc += ", " + ctx.getString(R.string.very_humid).toLowerCase();
            }
      }

      return weatherDesc;
  }

  /**
   * Takes Calendar.DAY_OF_WEEK numbering, 1 as Sunday to 7 as Saturday; other values give an empty
   * string.
   */
  private static String describeWeekday(Context ctx, int weekday) {
	  if(weekday == 1) {
		  return ctx.getString(R.string.sunday);
	  } else if(weekday == 2) {
		  return ctx.getString(R.string.monday);
	  } else if(weekday == 3) {
		  return ctx.getString(R.string.tuesday);
	  } else if(weekday == 4) {
		  return ctx.getString(R.string.wednesday);
	  } else if(weekday == 5) {
		  return ctx.getString(R.string.thursday);
	  } else if(weekday == 6) {
		  return ctx.getString(R.string.friday);
	  } else if(weekday == 7) {
		  return ctx.getString(R.string.saturday);
	  }

	  return "";
  }

  /**
   * The absolute value and a separate sign word are passed, in that order, to the localized
   * template, which sets their layout; e.g. -3 gives 3 with the minus string. Locale.US keeps
   * digits Western.
   */
  public static String formatOffset(Context ctx, int offset) {
  	    int value = Math.abs(offset);
  	  	String sign = offset >= 0 ? ctx.getString(R.string.plus) : ctx.getString(R.string.minus);
  	  	String template = ctx.getString(R.string.value_with_unit_template);
  		return String.format(Locale.US, template, value, sign);
  }

  /**
   * Codes 0, 1 and 2 have fixed labels; any other code, negative included, gives the rapid change
   * label.
   */
  public static String describeTendency(Context ctx, int dayPart) {
		if (dayPart == 0) {
			return ctx.getString(R.string.steady);
		} else if (dayPart == 1) {
			return ctx.getString(R.string.falling);
		} else if (dayPart == 2) {
			return ctx.getString(R.string.increase);
		}

		return ctx.getString(R.string.rapid_tendency_change);
  }

  /**
   * Returns today, tomorrow or a weekday name by comparing the calendar dates of now and target in
   * the default zone.
   */
  public static String getDayLabel(Context ctx, long now, long target) {
		// Both times are epoch millis read in the default zone (the caller passes now and the
		// hour's time), so no zone offset is applied here.
		Date date = new Date(now);
		// Each time is cut to its calendar day by rebuilding a Calendar at 00:00:00 of that date,
		// so only the date counts, not the hour.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);

		Calendar c = Calendar.getInstance();
		c.set(year, month, day, 0, 0, 0);
		now = c.getTime().getTime();

		date = new Date(target);
		calendar = Calendar.getInstance();
		calendar.setTime(date);
		int targetDay = calendar.get(Calendar.DATE);
		int targetMonth = calendar.get(Calendar.MONTH);
		int targetYear = calendar.get(Calendar.YEAR);

		c = Calendar.getInstance();
		c.set(targetYear, targetMonth, targetDay, 0, 0, 0);
		target = c.getTime().getTime();

		// Whole-day counts from the epoch; their difference is the number of days ahead, negative
		// for past dates.
		int nowInDays = (int) (now / DateUtils.DAY_IN_MILLIS);
		int targetInDays = (int) (target / DateUtils.DAY_IN_MILLIS);

		int diff = targetInDays - nowInDays;

		// the weekday is counted from the first date's midnight
		c = Calendar.getInstance();
		c.set(year, month, day, 0, 0, 0);
		c.add(Calendar.DATE, diff);

		int weekday = c.get(Calendar.DAY_OF_WEEK);

		// E.g. now Monday 22:00 and target Wednesday 01:00 give diff 2, so the label is Wednesday;
		// past dates also get a weekday name.
		if (diff == 0) {
			return ctx.getString(R.string.today);
		} else if (diff == 1) {
			return ctx.getString(R.string.tomorrow);
		}

		return describeWeekday(ctx, weekday);
  }

  /**
   * Each element must be a String of the form type|startMillis; a non-String throws
   * ClassCastException, a missing | throws ArrayIndexOutOfBoundsException and a non-numeric start
   * throws NumberFormatException.
   */
  public static String formatWarnings(Context ctx, List warnings) {
    StringBuilder sb = new StringBuilder();

    for(Object w : warnings) {
      String type = ((String)w).split("\\|")[0];
      long start = Long.parseLong(((String)w).split("\\|")[1]);

      sb.append(ctx.getString(R.string.widget_warning_from));
      sb.append(" ");

      // The start is moved one hour forward plus the default zone's offset at that instant, then
      // printed as HH:mm.
      start = start + DateUtils.HOUR_IN_MILLIS + TimeZone.getDefault().getOffset(start);
      sb.append(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(start)));

      sb.append(" ");


      // Every known type appends a label, a space, a lowercased description and a period; an
      // unknown type leaves only the from-time prefix.
      switch(type) {
        case "rainfalls_0mmph":
	    sb.append(ctx.getString(R.string.widget_warning_rain));
	    sb.append(" ");
	    sb.append(ctx.getString(R.string.rain_less_than_1mm).toLowerCase());
	    sb.append(".");
          break;
        case "rainfalls_1_5mmph":
	    sb.append(ctx.getString(R.string.widget_warning_rain));
	    sb.append(" ");
	    sb.append(
	      ctx.getString(R.string.rain_1_to_5mm).toLowerCase());
	    sb.append(".");
          break;
        case "wind_11mps":
	    sb.append(ctx.getString(R.string.widget_warning_rain));
	    sb.append(" ");
	    sb.append(ctx.getString(R.string.strong_winds).toLowerCase());
	    sb.append(".");
          break;
        case "storms_1":
	    sb.append(ctx.getString(R.string.widget_warning_rain));
	    sb.append(" ");
	    sb.append(ctx.getString(R.string.storm_1).toLowerCase());
	    sb.append(".");
          break;
        case "storms_2":
	    sb.append(ctx.getString(R.string.widget_warning_rain));
	    sb.append(" ");
	    sb.append(ctx.getString(R.string.storm_2).toLowerCase());
	    sb.append(".");
          break;
        case "storms_3":
	    sb.append(ctx.getString(R.string.widget_warning_rain));
	    sb.append(" ");
	    sb.append(ctx.getString(R.string.storm_3).toLowerCase());
	    sb.append(".");
          break;
      }

      // Entries are space-separated; the final trim drops the trailing space, and an empty list
      // yields an empty string.
      sb.append(" ");

    }

    return sb.toString().trim();
}
}
