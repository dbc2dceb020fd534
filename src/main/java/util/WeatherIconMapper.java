/*
 * Both lookups end in the same seven drawables, so the name only matters when the id's hundreds
 * digit is not 2, 3, 5, 6, 7 or 8.
 */
package util;

import app.theme.oh.my.god.sketchynature.R;

import java.util.Locale;

/**
 * Picks the drawable for a weather condition: by OpenWeatherMap's condition id group first, then
 * by the condition's name, else an "unknown" icon.
 */
public class WeatherIconMapper {

    public static int getIconRes(String condition, int weatherId) {
        // Integer division keeps the hundreds: 211 gives 2 and wins over any name, and 803 gives
        // 8; ids such as 0, 4xx, 9xx or negative ones fall through to the name.
        switch (weatherId / 100) {
            case 2:
                return R.drawable.weather_storm;
            case 3:
            case 5:
                return R.drawable.weather_rain;
            case 6:
                return R.drawable.weather_snow;
            case 7:
                return R.drawable.weather_fog;
            case 8:
                // Within group 8 only exactly 800 counts as clear; 801 and above are clouds.
                return weatherId == 800 ? R.drawable.weather_clear : R.drawable.weather_clouds;
        }
        // Null becomes empty because a switch on a null String throws; Locale.US keeps the
        // lowercasing independent of the device locale.
        String name = condition == null ? "" : condition.toLowerCase(Locale.US);
        switch (name) {
            case "thunderstorm":
                return R.drawable.weather_storm;
            case "drizzle":
            case "rain":
                return R.drawable.weather_rain;
            case "snow":
                return R.drawable.weather_snow;
            case "mist":
            case "fog":
            case "haze":
                return R.drawable.weather_fog;
            case "clear":
                return R.drawable.weather_clear;
            case "clouds":
                return R.drawable.weather_clouds;
            default:
                return R.drawable.weather_unknown;
        }
    }
}
