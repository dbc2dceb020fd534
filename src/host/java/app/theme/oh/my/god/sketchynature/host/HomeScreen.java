/*
 * Runs the widgets end to end inside Robolectric and saves what each one shows. run first sets the
 * weather source, the location and the temperature unit. It then binds a widget id to every
 * provider and hands each provider its enable and update broadcasts. The service starts those
 * broadcasts queue up go one by one to a single WidgetUpdateService, with the main looper idled
 * after each, until none are left. Only then are the pictures read back through picture and
 * written out, so every setting must be in place before the first broadcast.
 */
package app.theme.oh.my.god.sketchynature.host;

import static org.robolectric.Shadows.shadowOf;

import app.theme.oh.my.god.sketchynature.AlternateWidgetProvider;
import app.theme.oh.my.god.sketchynature.ExtraWidgetProvider;
import app.theme.oh.my.god.sketchynature.MainWidgetProvider;
import app.theme.oh.my.god.sketchynature.R;
import app.theme.oh.my.god.sketchynature.WidgetUpdateService;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.OpenWeatherMapStub;

import util.SettingsHelper;

/**
 * The start, not a test: Robolectric plays the launcher and the OS. It places one of each widget,
 * delivers their broadcasts, runs the service the app starts, and writes each widget's picture to
 * target/home-screen/. Weather comes from the OpenWeatherMap stand-in in stubs/.
 *
 * mvn test -Dtest=HomeScreen [-Dlocation='2643743|London'] [-Dunit=C]
 * Without a location, a location provider with a fixed position (Paris) is enabled instead.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {
    /**
     * The index fixes everything else: PROVIDERS[i] is bound to widget id i + 1 and its picture is
     * found through PICTURES[i], so the two arrays must stay in the same order.
     */
    public static final Class<?>[] PROVIDERS = {
            MainWidgetProvider.class, AlternateWidgetProvider.class, ExtraWidgetProvider.class};
    private static final int[] PICTURES = {R.id.widget, R.id.widget_2, R.id.widget_3};

    /** Starts the OpenWeatherMap stand-in and points the JVM's HTTP proxy at it. */
    public static OpenWeatherMapStub startWeatherStandIn() throws Exception {
        OpenWeatherMapStub stub = OpenWeatherMapStub.start(0, Paths.get("stubs/cities.txt"));
        // These are the JVM-wide proxy properties for plain HTTP, so http requests made afterwards
        // in this JVM go to the stub; they must be set before any broadcast starts a fetch.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        return stub;
    }

    /** Enables the network location provider, the device standing at the given position. */
    public static void placeDevice(double latitude, double longitude) {
        Location position = new Location(LocationManager.NETWORK_PROVIDER);
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        position.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, position);
    }

    /** The picture last pushed to the widget placed (with id i + 1) for PROVIDERS[i]. */
    public static Bitmap picture(int i) {
        // getViewFor returns the views last applied to that widget id; AlternateWidgetProvider's
        // updates reach it through ShadowHostAppWidgetManager.
        ImageView view = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .getViewFor(i + 1).findViewById(PICTURES[i]);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** A provider's weather load state, which it keeps to itself. */
    public static Enum<?> loadState(Class<?> provider) throws Exception {
        Field field = provider.getDeclaredField("loadState");
        field.setAccessible(true);
        // A null target works because the field is read as static; a provider without a field
        // named loadState makes getDeclaredField throw NoSuchFieldException.
        return (Enum<?>) field.get(null);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OpenWeatherMapStub stub = startWeatherStandIn();

        String location = System.getProperty("location", "");
        if (location.isEmpty()) {
            // No location is stored in settings on this path, so a provider whose parsed location
            // is empty falls back to the device's location provider.
            placeDevice(48.86, 2.34);
        } else {
            Settings.System.putString(app.getContentResolver(), SettingsHelper.KEY_WEATHER_LOCATION, location);
        }
        // Defaults to F; AlternateWidgetProvider compares the stored unit with C to choose the
        // conversion.
        Settings.System.putString(app.getContentResolver(), SettingsHelper.KEY_TEMP_UNIT, System.getProperty("unit", "F"));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        for (int i = 0; i < PROVIDERS.length; i++) {
            int id = i + 1;
            widgets.bindAppWidgetId(id, new ComponentName(app, PROVIDERS[i]));
            AppWidgetProvider provider = (AppWidgetProvider) PROVIDERS[i].getDeclaredConstructor().newInstance();
            // ENABLED reaches onEnabled, which starts the update service and the schedule; UPDATE
            // carries the one id and reaches onUpdate, which asks the service to refresh.
            provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
            provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        }

        ServiceController<WidgetUpdateService> service = Robolectric.buildService(WidgetUpdateService.class).create();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        int startId = 1;
        // A command may queue further starts, so the loop ends only when the queue is empty; each
        // command gets the next start id, 1, 2, 3 and so on.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(started).startCommand(0, startId++);
            shadowOf(Looper.getMainLooper()).idle();
        }

        File out = new File("target/home-screen");
        out.mkdirs();
        for (int i = 0; i < PROVIDERS.length; i++) {
            Bitmap bitmap = picture(i);
            File file = new File(out, PROVIDERS[i].getSimpleName() + ".png");
            try (OutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            // Prints one line per provider, for example AlternateWidgetProvider: SUCESSED ->
            // target/home-screen/AlternateWidgetProvider.png.
            System.out.println(PROVIDERS[i].getSimpleName() + ": " + loadState(PROVIDERS[i]) + " -> " + file);
        }
        stub.stop();
    }
}
