/*
 * Pulls the city id out of a stored location string.
 */
package app.theme.weather.pref;

/**
 * The stored weather location, "<OpenWeatherMap city id>|<city name>".
 */
public class WeatherLocationPreference {

    /**
     * Returns the city id of a stored location, or "" when none is stored (never null: callers
     * compare it with equals).
     */
    public static String parseLocationId(String raw) {
        if (raw == null) {
            return "";
        }
        int separator = raw.indexOf('|');
        // "2643743|London" is cut before index 7, giving "2643743"; with no '|' the whole text is
        // kept, and either result is trimmed.
        return (separator < 0 ? raw : raw.substring(0, separator)).trim();
    }
}
