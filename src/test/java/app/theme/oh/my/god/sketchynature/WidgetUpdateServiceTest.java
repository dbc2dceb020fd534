/*
 * Runs WidgetUpdateService as created by Robolectric. A test sends a system broadcast, and
 * runStartedServices idles the main looper so the service's receivers run. It then hands every
 * service start they recorded back to the same service. The tests then read the pictures through
 * Widgets.drawn, or check load states, receiver counts, the alarm and a copied preference. setUp
 * resets static state through Widgets.setUp and switches location off before the service is
 * created.
 */
package app.theme.oh.my.god.sketchynature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** WidgetUpdateService built by Robolectric; the services it starts are run as the OS would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = ShadowWordsCanvas.class)
public class WidgetUpdateServiceTest {
    private Application app;
    private ServiceController<WidgetUpdateService> service;

    @Before
    public void setUp() throws Exception {
        app = Widgets.setUp();
        Widgets.locationOff();
        service = Robolectric.buildService(WidgetUpdateService.class).create();
    }

    /** Delivers pending broadcasts, then runs each service start they asked for; returns the last. */
    private Intent runStartedServices() {
        // sendBroadcast delivers on the main looper, so idling it first lets the service's
        // receivers run and queue their service starts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        // Reads the recorded starts until none are left, so starts queued while handling earlier
        // ones are run too; null means nothing was started.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; last = started) {
            service.withIntent(started).startCommand(0, 1);
        }
        return last;
    }

    private void setNetwork(NetworkInfo.State state) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Wi-Fi info whose detailed state is CONNECTED for a connected state and DISCONNECTED for
        // any other.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void batteryLevelReachesTheDrawnBatteryImage() {
        String[] images = {"baterry_", "baterry2_", "baterry3_"};
        for (int level : new int[] {25, 75}) {
            // The level is sent at double scale, 50 or 150 of 200, so the images only match if the
            // service divides level by scale to get 25 or 75 percent.
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, level * 2).putExtra(BatteryManager.EXTRA_SCALE, 200));
            assertEquals("app.theme.oh.my.god.sketchynature.ACTION_UepLHqlBVvl", runStartedServices().getAction());
            for (int i = 0; i < 3; i++) {
                // level + 5 is the step expected: 25 draws the 30 image, and 75 draws the 80
                // image.
                String image = "drawable/" + images[i] + (level + 5) + " ";
                assertTrue(Widgets.drawn(i), Widgets.drawn(i).contains(image));
            }
        }
    }

    @Test
    public void minuteTickRedrawsEveryClock() {
        for (int i = 0; i < 3; i++) {
            // No view has yet been pushed to the bound ids, so any picture found afterwards came
            // from the tick.
            assertNull(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(i + 1));
        }
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        runStartedServices();
        for (int i = 0; i < 3; i++) {
            assertTrue(Widgets.drawn(i), Widgets.drawn(i).matches("(?s).*text: \\d\\d:\\d\\d\n.*"));
        }
    }

    @Test
    public void reconnectingReloadsTheWeather() throws Exception {
        Widgets.setLocation("2643743|London");
        // The service is recreated while disconnected, so the CONNECTED broadcast below is a
        // change from the network state it was created in.
        setNetwork(NetworkInfo.State.DISCONNECTED);
        service.destroy();
        service = Robolectric.buildService(WidgetUpdateService.class).create();

        setNetwork(NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("app.theme.oh.my.god.sketchynature.ACTION_WxiHlvpOGfw", runStartedServices().getAction());
        for (int i = 0; i < 3; i++) {
            // Compared by name, so it works whatever enum class each provider declares.
            assertEquals("SUCESSED", Widgets.loadState(Widgets.PROVIDERS[i]).name());
            assertTrue(Widgets.drawn(i), Widgets.drawn(i).contains("text: 54°F"));
        }
        // Still connected: nothing to reload.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(runStartedServices());
    }

    /** Receivers of the battery, connectivity and minute broadcasts. */
    private int watchers() {
        int count = 0;
        // Counts registrations per action; a receiver registered for two of these actions counts
        // twice.
        for (String action : new String[] {Intent.ACTION_BATTERY_CHANGED, ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_TIME_TICK}) {
            count += shadowOf(app).getReceiversForIntent(new Intent(action)).size();
        }
        return count;
    }

    @Test
    public void watchersRegisterOnceAndStopWithTheService() {
        assertEquals(3, watchers());
        // Starting the watchers again must not register a second set.
        WidgetUpdateService.startWatchersOf(service.get());
        assertEquals(3, watchers());
        WidgetUpdateService.stopWatchersOf(service.get());
        // stopWatchersOf leaves one of the three registrations, which only destroy removes.
        assertEquals(1, watchers());
        service.destroy();
        assertEquals(0, watchers());
    }

    @Test
    public void startRestoresTheScheduleAndCopiesTheUnit() {
        Widgets.setUnit("C");
        WidgetUpdateService.start(app);
        // start only records the service start here; running it is what schedules the alarm and
        // copies the unit.
        runStartedServices();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("C", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.pref_key_temp_unit), "F"));
    }
}
