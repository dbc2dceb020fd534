/*
 * One instance per process; the context passed to getInstance is not used. Every field starts as
 * null except config, and each setter simply replaces the held value. Readers must therefore
 * handle null before the first load and after a failed client build.
 */
package util;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

/**
 * Holds the weather client, its config and the last weather and forecast it brought, shared by
 * the widgets, their service and WeatherActivity.
 */
public class WeatherManager {
    private static WeatherManager instance;

    /**
     * The same config object for the whole process; InitHelper passes it to every client it
     * builds.
     */
    private final WeatherConfig config = new WeatherConfig();
    private WeatherClient client;
    private CurrentWeather currentWeather;
    private WeatherForecast forecast;

    public static synchronized WeatherManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherManager();
        }
        return instance;
    }

    public WeatherConfig getConfig() {
        return config;
    }

    public WeatherClient getClient() {
        return client;
    }

    public void setClient(WeatherClient client) {
        this.client = client;
    }

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    public WeatherForecast getForecast() {
        return forecast;
    }

    public void setForecast(WeatherForecast forecast) {
        this.forecast = forecast;
    }
}
