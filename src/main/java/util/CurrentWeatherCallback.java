/*
 * WeatherLib's listener for a current-weather request. A result is stored first, then every widget
 * provider is redrawn with the successful state. Both kinds of error only redraw with the failed
 * state and leave in WeatherManager whatever weather was held before. LocationCallback also uses
 * redrawAll for its own failures.
 */
package util;

import app.theme.oh.my.god.sketchynature.AlternateWidgetProvider;
import app.theme.oh.my.god.sketchynature.ExtraWidgetProvider;
import app.theme.oh.my.god.sketchynature.MainWidgetProvider;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

/**
 * Receives the current weather: it is kept in WeatherManager and every widget is redrawn as
 * loaded; an error redraws them as failed.
 */
public class CurrentWeatherCallback implements WeatherClient.WeatherEventListener {
    private final Context context;

    public CurrentWeatherCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(CurrentWeather weather) {
        // Stored before the redraw, so anything the redraw reads from WeatherManager is already
        // this result.
        WeatherManager.getInstance(context).setCurrentWeather(weather);
        redrawAll(context, true);
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        redrawAll(context, false);
    }

    @Override
    public void onConnectionError(Throwable t) {
        redrawAll(context, false);
    }

    /**
     * Sets every provider's load state to SUCESSED or FAILED and redraws it through its own
     * public methods.
     */
    static void redrawAll(Context context, boolean loaded) {
        // The three providers are handled alike, each setting its state before building and
        // pushing its views; a new provider would need its own pair of lines here.
        MainWidgetProvider.setLoadState(loaded ? MainWidgetProvider.LoadState.SUCESSED : MainWidgetProvider.LoadState.FAILED);
        MainWidgetProvider.pushViews(context, MainWidgetProvider.createViews(context));
        AlternateWidgetProvider.setLoadState(loaded ? AlternateWidgetProvider.LoadState.SUCESSED : AlternateWidgetProvider.LoadState.FAILED);
        AlternateWidgetProvider.updateViews(context, AlternateWidgetProvider.buildRemoteViews(context));
        ExtraWidgetProvider.setLoadState(loaded ? ExtraWidgetProvider.LoadState.SUCESSED : ExtraWidgetProvider.LoadState.FAILED);
        ExtraWidgetProvider.updateWidget(context, ExtraWidgetProvider.getViews(context));
    }
}
