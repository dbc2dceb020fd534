/*
 * Reads the weather location and unit from Settings.System under the two keys below. It also holds
 * the Fahrenheit-to-Celsius text conversion and the location provider lookup.
 */
package util;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The weather settings, read from the host's system settings, and the temperature text.
 */
public class SettingsHelper {
    /** The stored weather location, "<OpenWeatherMap city id>|<city name>". */
    public static final String KEY_WEATHER_LOCATION = "weather_location";
    /** The temperature unit, "C" or "F". */
    public static final String KEY_TEMP_UNIT = "weather_temp_unit";

    private static final String CELSIUS = "C";
    private static final String FAHRENHEIT = "F";

    public static String getWeatherLocation(ContentResolver resolver) {
        // Null when nothing is stored under the key; WeatherLocationPreference.parseLocationId
        // turns that into an empty id.
        return Settings.System.getString(resolver, KEY_WEATHER_LOCATION);
    }

    /**
     * Returns "C" when Celsius is set and "F" otherwise, Fahrenheit being the default.
     */
    public static String getTempUnit(ContentResolver resolver) {
        // Only an exact "C" gives Celsius; null, "c" or any other text gives "F". Calling equals
        // on the constant keeps a null setting from throwing.
        return CELSIUS.equals(Settings.System.getString(resolver, KEY_TEMP_UNIT)) ? CELSIUS : FAHRENHEIT;
    }

    /**
     * Weather is requested in imperial units, so a reading is in Fahrenheit and is converted
     * (rounded) only when Celsius is wanted.
     */
    public static String formatTemperature(int fahrenheit, boolean celsius) {
        if (celsius) {
            // The subtraction and multiplication stay in int and the division is in float: 54
            // gives 110 / 9 = 12.22, rounded to 12, and -4 gives -180 / 9 = -20.
            return String.valueOf(Math.round((fahrenheit - 32) * 5 / 9f));
        }
        return String.valueOf(fahrenheit);
    }

    /**
     * Returns the name of the best enabled location provider, or null when none is enabled.
     */
    public static String getLocationProvider(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Empty criteria accept any provider; passing true limits the choice to enabled ones.
        return manager.getBestProvider(new Criteria(), true);
    }
}
