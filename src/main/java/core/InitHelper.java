/*
 * Creates WeatherLib's weather client for the OpenWeatherMap provider and stores it in the shared
 * WeatherManager, built with that manager's config object.
 */
package core;

import android.content.Context;

import com.survivingwithandroid.weather.lib.StandardHttpClient;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

import util.WeatherManager;

/**
 * Builds the WeatherLib client for OpenWeatherMap into WeatherManager.
 */
public class InitHelper {

    /**
     * The client is left null when the provider cannot be created; the widgets then show that
     * the weather failed to load.
     */
    public static void init(Context context) {
        WeatherManager manager = WeatherManager.getInstance(context);
        try {
            // The application context is attached rather than the caller's; a later call replaces
            // the stored client.
            manager.setClient(new WeatherClient.ClientBuilder()
                    .attach(context.getApplicationContext())
                    .provider(new OpenweathermapProviderType())
                    .httpClient(StandardHttpClient.class)
                    .config(manager.getConfig())
                    .build());
        } catch (WeatherProviderInstantiationException e) {
            // Clearing also drops any client kept from an earlier successful call.
            manager.setClient(null);
        }
    }
}
