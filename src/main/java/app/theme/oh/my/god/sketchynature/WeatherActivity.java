/*
 * Fills a screen once, in onCreate(), from what WeatherManager holds: the city, the condition and
 * the current temperature, followed by one line per forecast day. Data that arrives later shows
 * only when the activity is created again.
 */
package app.theme.oh.my.god.sketchynature;

import util.SettingsHelper;
import util.WeatherManager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Opened by a tap on a widget's weather area: shows the weather and forecast WeatherManager
 * holds, temperatures in the set unit.
 */
public class WeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        WeatherManager manager = WeatherManager.getInstance(this);
        CurrentWeather current = manager.getCurrentWeather();
        // Without current weather, the city field shows the no-data text and the forecast is
        // skipped, even if a forecast is cached.
        if (current == null) {
            ((TextView) findViewById(R.id.weather_city)).setText(R.string.weather_no_data_1);
            return;
        }
        String unit = SettingsHelper.getTempUnit(getContentResolver());
        // Only the exact string C counts as Celsius; the unit is also appended after the degree
        // signs.
        boolean celsius = unit.equals("C");
        ((TextView) findViewById(R.id.weather_city)).setText(current.weather.location.getCity());
        ((TextView) findViewById(R.id.weather_condition)).setText(current.weather.currentCondition.getDescr());
        ((TextView) findViewById(R.id.weather_temperature)).setText(
                SettingsHelper.formatTemperature((int) current.weather.temperature.getTemp(), celsius) + "°" + unit);
        WeatherForecast forecast = manager.getForecast();
        // The forecast is optional; when it is absent, the forecast view keeps its layout text.
        if (forecast != null) {
            // OpenWeatherMap gives each day's time in seconds.
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE dd MMM", Locale.getDefault());
            StringBuilder lines = new StringBuilder();
            for (DayForecast day : forecast.getForecast()) {
                // Newlines go only between days, so there is no trailing newline.
                if (lines.length() > 0) {
                    lines.append('\n');
                }
                // The value is multiplied by 1000 because Date takes milliseconds; for example,
                // 86400 becomes 86400000. Each line shows the maximum, then the minimum, and the
                // unit follows only the minimum.
                lines.append(dayFormat.format(new Date(day.timestamp * 1000L))).append("  ")
                        .append(day.weather.currentCondition.getCondition()).append("  ")
                        .append(SettingsHelper.formatTemperature((int) day.forecastTemp.max, celsius)).append("° / ")
                        .append(SettingsHelper.formatTemperature((int) day.forecastTemp.min, celsius)).append("°").append(unit);
            }
            ((TextView) findViewById(R.id.weather_forecast)).setText(lines);
        }
    }
}
