/*
 * Resolves a coordinate pair to a place name through a Nominatim reverse-geocoding request made in
 * the constructor, in the device's default language. The name is read once into a field, and
 * getName falls back to rounded coordinates when no name was found.
 */
package app.city;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceName {

    private String city;
    private String latitude;
    private String longitude;

    public PlaceName(String lat, String lon) throws Exception {
        latitude = lat;
        longitude = lon;
        fetchAddress();
    }

    private void fetchAddress() throws Exception {
        String language = Locale.getDefault().getLanguage();
        BitmapDownloader downloader = new BitmapDownloader("https://nominatim.openstreetmap.org/reverse?format=json&lat=" + latitude + "&lon=" + longitude + "&addressdetails=1&accept-language=" + language + "&zoom=18");
        String response = downloader.fetchString();

        try {
            JSONObject root = new JSONObject(response);
            JSONObject address = root.getJSONObject("address");
            // Takes the first key present, from city down to county. If county is also absent,
            // getString throws and the catch leaves city null.
            if (address.has("city")) {
                city = address.getString("city");
            } else if (address.has("town")) {
                city = address.getString("town");
            } else if (address.has("village")) {
                city = address.getString("village");
            } else if (address.has("hamlet")) {
                city = address.getString("hamlet");
            } else if (address.has("suburb")) {
                city = address.getString("suburb");
            } else {
                city = address.getString("county");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        if (city != null) {
            return city;
        } else {
            // Fall back to coordinates rounded to four decimals
            double roundedLatitude = Math.round(Double.parseDouble(latitude) * 10000.0) / 10000.0;
            double roundedLongitude = Math.round(Double.parseDouble(longitude) * 10000.0) / 10000.0;
            // For example, latitude "48.858370" times 10000 is 488583.7, which rounds to 488584,
            // so 48.8584 is shown.
            return roundedLatitude + ", " + roundedLongitude;
        }
    }

}
