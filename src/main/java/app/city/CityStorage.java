/*
 * Keeps each saved city as a JSON file named after the city in a cities folder under the app's
 * private files directory, so the folder listing doubles as the list of cities. Names are checked
 * against that listing, and delete, rename, save and rewrite all build the same folder, name and
 * .json path. Errors are printed and dropped in renameCity and saveGpsCity, while rewriteCityJson
 * passes them to its caller.
 */
package app.city;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CityStorage {
	
	/**
	 * Returns the file names in the cities folder with every ".json" removed, sorted in natural
	 * String order, which is case-sensitive. A missing folder gives an empty list.
	 */
	public static List listCities(Context c) {
		List cities = new ArrayList();
		
		File folder = new File(c.getFilesDir() + "/cities");
		
		if (folder.exists()) {
			int i = 0;
			while (i < folder.list().length) {
				cities.add(folder.list()[i].replace(".json", ""));
				i++;
			}
		}
		if (cities.size() > 0)
			Collections.sort(cities);
		
		return cities;
	}
	
	public static boolean isInvalidCityName(Context c, String name) {
		// Reserved or path-like names are rejected even when no city is stored yet
		if (name != null && (
				name.toLowerCase().equalsIgnoreCase("CURRENT_LOCATION") ||
				name.startsWith(" ") ||
				name.startsWith(".") ||
				name.equals("") ||
				name.contains("/") ||
				name.contains("\\") ||
				name.contains(":") ||
				name.contains("..") ||
				name.toLowerCase().contains(".json")))
			return true;
		
		// Duplicates are matched without regard to case, so "paris" is rejected when "Paris" is
		// stored.
		List cities = listCities(c);
		
		for (String city : (List<String>) cities) {
			if (city.toLowerCase().equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
	
	public static void deleteCity(Context context, String name) {
		new File(context.getFilesDir() + "/cities/" + name + ".json").delete();
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String default_city = preferences.getString("default_city", "CURRENT_LOCATION");
		
		// Clearing the preference keeps it from naming a city whose file is gone.
		if (default_city.equals(name))
			preferences.edit().remove("default_city").apply();
	}
	
	public static void renameCity(Context c, String oldCityName, String newCityName) {
		
		try {
			File storage = c.getFilesDir();
			File oldFile = new File(storage + "/cities/" + oldCityName + ".json");
			BufferedReader in = new BufferedReader(new FileReader(oldFile));
			
			StringBuilder sb = new StringBuilder();
			
			String prevLine = in.readLine();
			while (prevLine != null) {
				sb.append(prevLine).append("\n");
				prevLine = in.readLine();
			}
			String prevStoredCity = sb.toString();
			in.close();
			
			JSONObject json = new JSONObject(prevStoredCity);
			json.put("city_name", newCityName);
			json.put("pure_city_name", newCityName);
			String newStoredCity = json.toString();
			
			// The updated JSON is written to the old path first and the file is then renamed, so
			// the new file carries the new names. A missing file or bad JSON is printed and the
			// rename is skipped.
			PrintWriter cityWriter = new PrintWriter(oldFile);
			cityWriter.print(newStoredCity);
			cityWriter.close();
			
			File newFile = new File(storage + "/cities/" + newCityName + ".json");
			oldFile.renameTo(newFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The file name comes from the payload's city_name. If that cannot be read, nothing is logged
	 * or written. The raw payload is stored as given, replacing any file with the same name.
	 */
	public static void saveGpsCity(Context c, String weatherJsonString, FirebaseAnalytics firebaseAnalytics) {
		String cityName = "";
		try {
			JSONObject weatherJson = new JSONObject(weatherJsonString);
			cityName = weatherJson.getString("city_name");
			
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "add_city_gps");
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, cityName);
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		File storage = c.getFilesDir();
		
		try {
			File folder = new File(storage + "/cities");
			if (!folder.exists())
				folder.mkdir();
			
			File cityFile = new File(folder + "/" + cityName + ".json");
			PrintWriter addCityWriter = new PrintWriter(cityFile);
			addCityWriter.print(weatherJsonString);
			addCityWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void rewriteCityJson(Context c, String city) throws FileNotFoundException, JSONException {
		
		File cityFile = new File(c.getFilesDir() + "/cities/" + city + ".json");
		String existingCityJson;
		try (Scanner scanner = new Scanner(cityFile)) {
			// The \Z delimiter matches only at end of input, so the whole file is read as one
			// token.
			existingCityJson = scanner.useDelimiter("\\Z").next();
		}
		
		JSONObject existingJson = new JSONObject(existingCityJson);
		String cityName = existingJson.getString("pure_city_name");
		String latitude = existingJson.getString("latitude");
		String longitude = existingJson.getString("longitude");
		
		// Only these four keys survive the rewrite. city_name is set to the file's own name, and
		// any other stored fields are dropped. A missing key throws JSONException before anything
		// is written.
		JSONObject cityJson = new JSONObject().put("city_name", city).put("pure_city_name", cityName).put("latitude", latitude).put("longitude", longitude);
		String jsonString = cityJson.toString();
		
		File storage = c.getFilesDir();
		File folder = new File(storage + "/cities");
		if (!folder.exists())
			folder.mkdir();
		
		File rewrittenCityFile = new File(folder + "/" + city + ".json");
		PrintWriter rewrittenCityWriter = new PrintWriter(rewrittenCityFile);
		rewrittenCityWriter.print(jsonString);
		rewrittenCityWriter.close();
	}
}
