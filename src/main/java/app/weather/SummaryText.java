/*
 * Turns forecast records and single readings into localized text from string resources.
 * buildSummary reads the first eleven hourly records into yes/no flags, picks sentences from those
 * flags and from the day record at index 1, then adds a paragraph for the first day record that
 * matches day part 1 and the tomorrow label. buildWarnings and isNotable apply the same six
 * thresholds to one set of values: the first joins the matching warnings into a sentence, the
 * second only reports whether any threshold is met. No state is kept between calls; everything
 * comes from the parameters and the Context resources.
 */
package app.weather;

import android.content.Context;
import pl.telvonix.icm.pogoda.R;

import java.util.ArrayList;
import java.util.List;

import app.model.WeatherRecord;

/**
 * Every method is static, so callers use the class name and never need an instance.
 */
public abstract class SummaryText {

	
	/**
	 * Reads forecast_hour indices 0 to 10 and forecast_day index 1 without a bounds check, so
	 * forecast_day must hold at least two records whenever forecast_hour holds more than ten; a
	 * null list throws.
	 */
	public static String buildSummary(Context context, List<WeatherRecord> forecast_hour, List<WeatherRecord> forecast_day) {
		// More than ten records means indices 0 to 10 all exist for the scan below; with ten or
		// fewer the method returns the no-data text and never touches forecast_day.
		if (forecast_hour.size() > 10) {
			StringBuilder s = new StringBuilder();
			boolean chance_of_precipitation = false;
			boolean chance_strong_wind = false;
			boolean chance_of_storm = false;
			boolean abnormally_high_temp = false;
			boolean abnormally_low_temp = false;
			boolean below_freezing = false;
			// The bound is inclusive, so eleven records are scanned. A flag is only ever set and
			// never cleared, so one wet hour among ten dry ones, for example 0.2 precipitation, is
			// enough to set chance_of_precipitation.
			for (int i = 0; i <= 10; i++) {
				if (forecast_hour.get(i).getPrecipitation() > 0.0) {
					chance_of_precipitation = true;
				}
				if (forecast_hour.get(i).getWindSpeed() > 11.0) {
					chance_strong_wind = true;
				}
				if (forecast_hour.get(i).getStormLevel() > 0) {
					chance_of_storm = true;
				}
				if (forecast_hour.get(i).getTemperature() >= 29.0) {
					abnormally_high_temp = true;
				}
				if (forecast_hour.get(i).getTemperature() <= -5.0) {
					abnormally_low_temp = true;
				}
				if (forecast_hour.get(i).getTemperature() < 0.0) {
					below_freezing = true;
				}
			}
			
			// The branches are tried in order and only the first match adds a sentence:
			// precipitation beats cloud cover, so 80 cover with 0.1 precipitation gives the
			// prolonged sentence, while a cover of exactly 75 fails the strict test and falls to
			// the next branch.
			if (forecast_day.get(1).getPrecipitation() > 0.0) {
				s.append(context.getString(R.string.FORECAST_PROLONGED_DISCOMFORT));
				s.append(" ");
			} else if (forecast_day.get(1).getCloudCover() > 75) {
				s.append(context.getString(R.string.FORECAST_SEVERE_DISCOMFORT));
				s.append(" ");
			} else if (forecast_day.get(1).getCloudCover() > 50) {
				s.append(context.getString(R.string.FORECAST_MILD_DISCOMFORT));
				s.append(" ");
			} else if (allTrue(chance_of_precipitation, chance_strong_wind, chance_of_storm)) {
				s.append(context.getString(R.string.FORECAST_MIXED_DISCOMFORT));
				s.append(" ");
			} else {
				s.append(context.getString(R.string.FORECAST_NO_DISCOMFORT));
				s.append(" ");
			}
			
			// Heat is tested first, so if the hours reach both 29 and -5 only the first sentence
			// is added.
			if (abnormally_high_temp) {
				s.append(context.getString(R.string.UNSTABLE_LOW_PRESSURE));
				s.append(" ");
			} else if (abnormally_low_temp) {
				s.append(context.getString(R.string.UNSTABLE_HIGH_PRESSURE));
				s.append(" ");
			}
			
			// When precipitation is flagged, the four branches cover every mix of wind and
			// freezing, so one of them always adds a sentence; without precipitation none does.
			if (chance_of_precipitation && !chance_strong_wind && !below_freezing) {
				s.append(context.getString(R.string.FORECAST_NORMAL_PRECIPITATION));
				s.append(" ");
			} else if (chance_of_precipitation && chance_strong_wind && !below_freezing) {
				s.append(context.getString(R.string.FORECAST_HEAVY_PRECIPITATION));
				s.append(" ");
			} else if (chance_of_precipitation && !chance_strong_wind && below_freezing) {
				s.append(context.getString(R.string.FORECAST_SNOW_PRECIPITATION));
				s.append(" ");
			} else if (chance_of_precipitation && chance_strong_wind && below_freezing) {
				s.append(context.getString(R.string.FORECAST_HEAVY_SNOW_PRECIPITATION));
				s.append(" ");
			}
			
			// Cannot overlap the precipitation branches above, because it needs
			// chance_of_precipitation to be false.
			if ((!chance_of_precipitation && chance_strong_wind)) {
				s.append(context.getString(R.string.FORECAST_NO_CHANGE));
				s.append(" ");
			}
			
			if (chance_of_storm) {
				s.append(context.getString(R.string.VARIABLE_WIND));
				s.append(" ");
			}
			
			// The two line breaks keep the hourly sentences apart from tomorrow's paragraph.
			s.append("\n\n");
			// Only the first day with day part 1 and a label equal to the localized tomorrow
			// string is described, and the method returns inside the loop. If none matches, the
			// text ends with the two line breaks above.
			for(int i = 0; i < forecast_day.size(); i++) {
				// The label is compared with equals to the string from the same Context, so a
				// label written in another language never matches.
				if (forecast_day.get(i).getDayPart() == 1 &&
						forecast_day.get(i).getDayLabel().equals(context.getString(R.string.tomorrow))) {
					// Joined with OR, unlike the allTrue test above, so any single hourly flag
					// counts as an unsettled day.
					boolean unsettled_today = chance_of_precipitation || chance_strong_wind || chance_of_storm;
					// These use the same limits as the hourly scan: wind above 11.0, heat from
					// 29.0, cold from -5.0 and freezing below 0.0.
					boolean precip = forecast_day.get(i).getPrecipitation() > 0.0;
					boolean windy = forecast_day.get(i).getWindSpeed() > 11.0;
					boolean storm = forecast_day.get(i).getStormLevel() > 0;
					boolean abnormally_hot = forecast_day.get(i).getTemperature() >= 29.0;
					boolean abnormally_cold = forecast_day.get(i).getTemperature() <= -5.0;
					boolean sub_freezing = forecast_day.get(i).getTemperature() < 0.0;
					// Tomorrow counts as calm only with no precipitation, wind or storm; the four
					// outcomes pair calm or not with today's unsettled flag.
					if (!precip && !windy && !storm) {
						if (unsettled_today) {
							s.append(context.getString(R.string.FORECAST_NO_CHANGE_EXPECTED));
							s.append(" ");
						} else {
							s.append(context.getString(R.string.NO_CHANGE_EXPECTED));
							s.append(" ");
						}
					} else {
						if (unsettled_today) {
							s.append(context.getString(R.string.FORECAST_CHANGE_EXPECTED));
							s.append(" ");
						} else {
							s.append(context.getString(R.string.CHANGE_EXPECTED));
							s.append(" ");
						}
						// This branch runs only when precip, windy or storm is set, and precip
						// always adds one of its two entries, so the list is never empty and the
						// ". " below closes at least one item.
						ArrayList<String> changes_expected = new ArrayList<String>();
						if (precip && !sub_freezing) {
							changes_expected.add(context.getString(R.string.FORECAST_PRECIPITATION));
						} else if (precip && sub_freezing) {
							changes_expected.add(context.getString(R.string.SNOW_WARNING));
						}
						if (storm) {
							changes_expected.add(context.getString(R.string.FORECAST_CHANGING_WIND));
						}
						if (windy) {
							changes_expected.add(context.getString(R.string.FORECAST_HUMID));
						}
						// With items A, B and C, step 0 adds "A, ", step 1 is second to last and
						// adds "B and ", step 2 adds "C", and the line after the loop closes it as
						// "A, B and C. ".
						for(int j = 0; j < changes_expected.size(); j++) {
							s.append(changes_expected.get(j));
							if(j == changes_expected.size() - 2) {
								s.append(" ");
								s.append(context.getString(R.string.and));
								s.append(" ");
							} else if(j == changes_expected.size() - 1) {
								s.append("");
							} else {
								s.append(", ");
							}
						}
						s.append(". ");
					}
					
					// The cold warning is added only when the hot one is not.
					if (abnormally_hot) {
						// Neither warning is followed by a space, so when one is added it is the
						// last text of the summary.
						s.append(context.getString(R.string.WARNING_WINDY_TOMORROW));
					} else if (abnormally_cold) {
						s.append(context.getString(R.string.WARNING_COLD_TOMORROW));
					}
					
					// Return the built string because we found tomorrow's
					return s.toString();
				}
				
			}

			// Return the built string if tomorrow was not found
			return s.toString();
		} else {
			// Also returned when forecast_hour is empty.
			return context.getString(R.string.WEATHER_NO_DATA);
		}
	}
	
	/**
	 * Joins every warning that applies the same way as the change list above; returns an empty
	 * string when none applies. The two precipitation branches split on the sign of temp, so at
	 * most one of heavy rain and heavy snowfall is added.
	 */
	public static String buildWarnings(Context context, int fog_percent, double precipitation, double temp, double wind_speed, int storm_level) {
		// Warnings are gathered in a fixed order and joined after all six tests.
		ArrayList<String> warnings = new ArrayList<String>();
		
		// Every test here is inclusive, unlike the strict tests in buildSummary: a wind of exactly
		// 11.0 adds a warning here but does not set the wind flag there.
		if (fog_percent >= 85) {
			warnings.add(context.getString(R.string.WARNING_CLOUDY));
		}
		if (precipitation >= 6.0) {
			if (temp >= 0.0) {
				warnings.add(context.getString(R.string.WARNING_WINDY));
			} else if (temp < 0.0) {
				warnings.add(context.getString(R.string.WARNING_SNOWSTORM));
			}
		}
		// These limits of 35.0 and -15.0 are independent of the 29.0 and -5.0 used in
		// buildSummary, and at most one of them can hold for a given temp.
		if (temp >= 35.0) {
			warnings.add(context.getString(R.string.WARNING_HOT));
		}
		if (temp <= -15.0) {
			warnings.add(context.getString(R.string.WARNING_COLD));
		}
		if (wind_speed >= 11.0) {
			warnings.add(context.getString(R.string.WARNING_HUMID));
		}
		if (storm_level >= 3) {
			warnings.add(context.getString(R.string.WARNING_TOMMORROW));
		}
		// Same joining as in buildSummary but with no closing ". ": two warnings come out as "A
		// and B", and one comes out as the warning alone.
		StringBuilder s = new StringBuilder();
		for(int j = 0; j < warnings.size(); j++) {
			s.append(warnings.get(j));
			if(j == warnings.size() - 2) {
				s.append(" ");
				s.append(context.getString(R.string.and));
				s.append(" ");
			} else if(j == warnings.size() - 1) {
				s.append("");
			} else {
				s.append(", ");
			}
		}
		
		return s.toString();
	}
	
	/**
	 * Uses the same six tests as buildWarnings but needs no Context and builds no text; it returns
	 * at the first test that holds, so the order of the tests does not change the result.
	 */
	public static boolean isNotable(int fog_percent, double precipitation, double temp, double wind_speed, int storm_level) {
		if (fog_percent >= 85) {
			return true;
		}
		if (precipitation >= 6.0) {
			return true;
		}
		if (temp >= 35.0) {
			return true;
		}
		if (temp <= -15.0) {
			return true;
		}
		if (wind_speed >= 11.0) {
			return true;
		}
		if (storm_level >= 3) {
			return true;
		}
		return false;
	}
	
	/**
	 * Stops at the first false value; with no arguments the loop never runs and the result is
	 * true.
	 */
	private static boolean allTrue(boolean... conditions) {
		for (boolean condition : conditions) {
			if (!condition) {
				return false;
			}
		}
		
		return true;
	}
}
