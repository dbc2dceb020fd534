/*
 * WeatherLib's listener for a forecast request; a result replaces the forecast held in the shared
 * WeatherManager.
 */
package util;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

/**
 * Receives the daily forecast and keeps it in WeatherManager for WeatherActivity. The widgets
 * do not draw it, so an error leaves the forecast held before.
 */
public class ForecastCallback implements WeatherClient.ForecastWeatherEventListener {
    private final Context context;

    public ForecastCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(WeatherForecast forecast) {
        // Overwrites whatever was held, so WeatherActivity only ever reads the latest successful
        // forecast.
        WeatherManager.getInstance(context).setForecast(forecast);
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
    }

    @Override
    public void onConnectionError(Throwable t) {
    }
}
