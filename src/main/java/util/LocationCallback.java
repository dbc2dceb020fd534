/*
 * Passes the id of the first city found to MainWidgetProvider.loadWeatherFor; every failure path
 * goes through CurrentWeatherCallback.redrawAll with the failed state.
 */
package util;

import app.theme.oh.my.god.sketchynature.MainWidgetProvider;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/**
 * Receives the cities found near the device: the weather is loaded for the first one. No city,
 * or an error, redraws every widget as failed.
 */
public class LocationCallback implements WeatherClient.CityEventListener {
    private final Context context;

    public LocationCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        // Null is checked before isEmpty, so a missing list counts as no city instead of throwing.
        if (cities == null || cities.isEmpty()) {
            CurrentWeatherCallback.redrawAll(context, false);
        } else {
            // Only the first city is used and the rest of the list is ignored, in whatever order
            // it came.
            MainWidgetProvider.loadWeatherFor(context, cities.get(0).getId());
        }
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        CurrentWeatherCallback.redrawAll(context, false);
    }

    @Override
    public void onConnectionError(Throwable t) {
        CurrentWeatherCallback.redrawAll(context, false);
    }
}
