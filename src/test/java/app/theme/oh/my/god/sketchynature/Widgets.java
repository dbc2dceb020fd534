package app.theme.oh.my.god.sketchynature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.OpenWeatherMapStub;
import util.SettingsHelper;
import util.WeatherManager;

/**
 * Test helper: places the three widgets (ids 1 to 3), reads their pictures back, and resets the
 * app's static state, which Robolectric keeps from one test to the next.
 */
final class Widgets {
    static final Class<?>[] PROVIDERS = {MainWidgetProvider.class, AlternateWidgetProvider.class, ExtraWidgetProvider.class};
    static final int[] PICTURES = {R.id.widget, R.id.widget_2, R.id.widget_3};
    private static OpenWeatherMapStub stub;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh process: static state cleared, widgets placed, the weather stand-in up. */
    static Application setUp() throws Exception {
        for (Class<?> c : new Class<?>[] {WeatherManager.class, core.AppStateMonitor.class, core.NetworkMonitor.class,
                core.TaskScheduler.class, core.PreferenceStore.class}) {
            set(c, "instance", null);
        }
        for (Class<?> provider : PROVIDERS) {
            set(provider, "lastLocation", "");
        }
        setState("UNKOWN");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        for (int i = 0; i < PROVIDERS.length; i++) {
            widgets.bindAppWidgetId(i + 1, new ComponentName(app(), PROVIDERS[i]));
        }
        if (stub == null) {
            stub = OpenWeatherMapStub.start(0, Paths.get("stubs/cities.txt"));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        return app();
    }

    /** Redraws the widget of the provider at index i as the service's refresh does. */
    static void refresh(int i, int batteryLevel) {
        if (i == 0) {
            MainWidgetProvider.setBatteryLevel(app(), batteryLevel);
        } else if (i == 1) {
            AlternateWidgetProvider.updateBatteryLevel(app(), batteryLevel);
        } else {
            ExtraWidgetProvider.refreshBattery(app(), batteryLevel);
        }
    }

    static void setState(String state) throws Exception {
        for (Class<?> provider : PROVIDERS) {
            set(provider, "loadState", Enum.valueOf(loadState(provider).getDeclaringClass(), state));
        }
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

    /** Enables the network location provider, placed at the given position. */
    static void placeDevice(double latitude, double longitude) {
        Location position = new Location(LocationManager.NETWORK_PROVIDER);
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        position.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, position);
    }

    /** The picture last pushed to the widget of the provider at index i. */
    static Bitmap picture(int i) {
        ImageView view = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(i + 1).findViewById(PICTURES[i]);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** What Robolectric's legacy graphics recorded of a picture: the texts and images drawn. */
    static String drawn(int i) {
        return shadowOf(picture(i)).getDescription();
    }

    static Enum<?> loadState(Class<?> provider) throws Exception {
        Field field = provider.getDeclaredField("loadState");
        field.setAccessible(true);
        return (Enum<?>) field.get(null);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private Widgets() {
    }
}
