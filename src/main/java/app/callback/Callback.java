/*
 * Receives back navigation and the name of a chosen city.
 */
package app.callback;

public interface Callback {

        void onBack();

        void onCitySelected(String cityName);
}
