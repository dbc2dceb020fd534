/*
 * Shared by both test classes. setUp clears static state by reflection, binds widget ids 1 to 3 to
 * the providers in PROVIDERS order, and calls HomeScreen.startWeatherStandIn once per JVM. Index i
 * in every method means PROVIDERS[i] and widget id i + 1. The other methods write system settings
 * the providers read, forward calls to HomeScreen, or call each provider's battery entry point.
 */
package app.theme.oh.my.god.sketchynature;

import static org.robolectric.Shadows.shadowOf;

import app.theme.oh.my.god.sketchynature.host.HomeScreen;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.provider.Settings;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import util.SettingsHelper;
import util.WeatherManager;

/**
 * Test helper: places the three widgets (ids 1 to 3) as HomeScreen does, reads their pictures
 * back, and resets the app's static state, which Robolectric keeps from one test to the next.
 */
final class Widgets {
    static final Class<?>[] PROVIDERS = HomeScreen.PROVIDERS;
    /**
     * setUp does not reset this flag, so startWeatherStandIn runs once even though setUp runs
     * before every test.
     */
    private static boolean weatherStandInUp = false;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh process: static state cleared, widgets placed, the weather stand-in up. */
    static Application setUp() throws Exception {
        // Each listed class needs a static field named exactly instance; otherwise
        // getDeclaredField throws NoSuchFieldException and setUp fails.
        for (Class<?> c : new Class<?>[] {WeatherManager.class, core.AppStateMonitor.class, core.NetworkMonitor.class,
                core.TaskScheduler.class, core.PreferenceStore.class}) {
            set(c, "instance", null);
        }
        // An empty last location, so no location is carried over from the previous test.
        for (Class<?> provider : PROVIDERS) {
            set(provider, "lastLocation", "");
        }
        // Every test starts at UNKOWN; WidgetDrawingTest then moves to FAILED.
        setState("UNKOWN");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        for (int i = 0; i < PROVIDERS.length; i++) {
            widgets.bindAppWidgetId(i + 1, new ComponentName(app(), PROVIDERS[i]));
        }
        if (!weatherStandInUp) {
            HomeScreen.startWeatherStandIn();
            weatherStandInUp = true;
        }
        return app();
    }

    /** Redraws the widget of the provider at index i as the service's refresh does. */
    static void refresh(int i, int batteryLevel) {
        // Any i other than 0 or 1 draws ExtraWidgetProvider, the third widget.
        if (i == 0) {
            MainWidgetProvider.setBatteryLevel(app(), batteryLevel);
        } else if (i == 1) {
            AlternateWidgetProvider.updateBatteryLevel(app(), batteryLevel);
        } else {
            ExtraWidgetProvider.refreshBattery(app(), batteryLevel);
        }
    }

    static void setState(String state) throws Exception {
        // The enum class is read from each provider's current loadState, so that field must not be
        // null, and state must be one of its constants.
        for (Class<?> provider : PROVIDERS) {
            set(provider, "loadState", Enum.valueOf(loadState(provider).getDeclaringClass(), state));
        }
    }

    static Enum<?> loadState(Class<?> provider) throws Exception {
        return HomeScreen.loadState(provider);
    }

    static void setLocation(String location) {
        Settings.System.putString(app().getContentResolver(), SettingsHelper.KEY_WEATHER_LOCATION, location);
    }

    static void setUnit(String unit) {
        Settings.System.putString(app().getContentResolver(), SettingsHelper.KEY_TEMP_UNIT, unit);
    }

    static void locationOff() {
        shadowOf((LocationManager) app().getSystemService(Application.LOCATION_SERVICE)).setLocationEnabled(false);
    }

    static void placeDevice(double latitude, double longitude) {
        HomeScreen.placeDevice(latitude, longitude);
    }

    static Bitmap picture(int i) {
        return HomeScreen.picture(i);
    }

    /** What Robolectric's legacy graphics recorded of a picture: the images and words drawn. */
    static String drawn(int i) {
        return shadowOf(picture(i)).getDescription();
    }

    /**
     * Static fields only: the null receiver fails for an instance field. setAccessible lets
     * private fields be written.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private Widgets() {
    }
}
