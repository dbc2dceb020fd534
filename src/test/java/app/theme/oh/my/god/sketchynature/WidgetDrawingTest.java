/*
 * Draws each of the three widgets through its provider's battery entry point, via Widgets.refresh,
 * and matches the text description Robolectric keeps of the widget picture. Each test starts from
 * Widgets.setUp, which resets static state and binds widget ids 1 to 3. The test then sets a load
 * state, location, clock mode or battery level before redrawing. The last two tests cover the
 * alarm that onEnabled schedules and onDisabled cancels, and the clock tap intent.
 */
package app.theme.oh.my.god.sketchynature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.AlarmClock;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import core.InitHelper;
import util.ClockInfo;
import util.IntentFactory;
import util.WeatherManager;

/** The three widgets' pictures, drawn through the providers as the service calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = ShadowWordsCanvas.class)
public class WidgetDrawingTest {
    /**
     * Indexed like Widgets.PROVIDERS. A prefix plus a level step and a space makes the drawable
     * name that the description is searched for.
     */
    private static final String[] BATTERY = {"baterry_", "baterry2_", "baterry3_"};
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Widgets.setUp();
        Widgets.setState("FAILED");
    }

    @Test
    public void redrawShowsTimeDateAndBatteryImageForTheLevel() {
        for (int i = 0; i < 3; i++) {
            // A level ending in 5 is expected to show the next ten up: 35 gives the 40 image, and
            // 95 gives the 100 image.
            Widgets.refresh(i, 35);
            String drawn = Widgets.drawn(i);
            // (?s) lets .* run over line breaks, so this finds a whole line reading "text: " plus
            // two digits, a colon and two digits, anywhere in the picture.
            assertTrue(drawn, drawn.matches("(?s).*text: \\d\\d:\\d\\d\n.*"));
            assertTrue(drawn, drawn.contains(ClockInfo.getInstance().getWeekday()));
            assertTrue(drawn, drawn.contains(ClockInfo.getInstance().getMonth()));
            assertTrue(drawn, drawn.contains("drawable/" + BATTERY[i] + "40 "));

            Widgets.refresh(i, 95);
            drawn = Widgets.drawn(i);
            assertTrue(drawn, drawn.contains("drawable/" + BATTERY[i] + "100 "));
            assertFalse(drawn, drawn.contains("drawable/" + BATTERY[i] + "40 "));
        }
    }

    @Test
    public void weatherAreaSaysTheLoadState() throws Exception {
        // Widgets.setState looks each state up with Enum.valueOf in every provider's enum, so a
        // name missing there throws IllegalArgumentException.
        String[][] texts = {{"FAILED", "No weather data"}, {"LOADDING", "Loading…"}, {"NOPROVIDER", "No location"}};
        for (String[] stateAndText : texts) {
            Widgets.setState(stateAndText[0]);
            for (int i = 0; i < 3; i++) {
                Widgets.refresh(i, 50);
                assertTrue(Widgets.drawn(i), Widgets.drawn(i).contains("text: " + stateAndText[1]));
            }
        }
    }

    @Test
    public void amPmLineOnlyInTwelveHourMode() {
        for (String mode : new String[] {"12", "24"}) {
            // The test expects the providers to follow this system setting. With 12, the
            // upper-cased AM/PM marker must stand as its own text line; with 24, it must not
            // appear.
            Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, mode);
            for (int i = 0; i < 3; i++) {
                Widgets.refresh(i, 50);
                String amPm = "text: " + ClockInfo.getInstance().getAmPm().toUpperCase() + "\n";
                assertEquals(Widgets.drawn(i), mode.equals("12"), Widgets.drawn(i).contains(amPm));
            }
        }
    }

    @Test
    public void changedLocationReloadsWeatherUnchangedDoesNot() throws Exception {
        InitHelper.init(app);
        String[][] cities = {{"2643743|London", "54°F"}, {"2988507|Paris", "60°F"}, {"3169070|Rome", "69°F"},
                {"658225|Helsinki", "24°F"}};
        Widgets.setLocation(cities[0][0]);
        Widgets.refresh(0, 50);
        // For each provider, a first redraw with the location unchanged must not load weather, so
        // the area stays at No weather data. After moving to the next city, the redraw must show
        // that city's temperature.
        for (int i = 0; i < 3; i++) {
            // Clearing the current weather means only a new load can put a temperature in the
            // picture.
            WeatherManager.getInstance(app).setCurrentWeather(null);
            Widgets.setState("FAILED");
            Widgets.refresh(i, 50);
            assertTrue(Widgets.drawn(i), Widgets.drawn(i).contains("text: No weather data"));

            Widgets.setLocation(cities[i + 1][0]);
            WeatherManager.getInstance(app).setCurrentWeather(null);
            Widgets.refresh(i, 50);
            assertTrue(Widgets.drawn(i), Widgets.drawn(i).contains("text: " + cities[i + 1][1]));
        }
    }

    @Test
    public void firstWidgetSchedulesRedrawsLastCancelsAndFreesThePicture() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        for (int i = 0; i < 3; i++) {
            // Built by reflection so the loop can walk all three by index; each provider needs a
            // no-argument constructor.
            AppWidgetProvider provider = (AppWidgetProvider) Widgets.PROVIDERS[i].getDeclaredConstructor().newInstance();
            provider.onEnabled(app);
            assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            PendingIntent alarm = alarms.getNextScheduledAlarm().operation;
            assertEquals("app.theme.oh.my.god.sketchynature.ACTION_TItHABihNyH", shadowOf(alarm).getSavedIntent().getAction());

            // Drawing once gives picture(i) a bitmap for onDisabled to recycle.
            Widgets.refresh(i, 50);
            provider.onDisabled(app);
            assertTrue(Widgets.picture(i).isRecycled());
            assertNull(alarms.getNextScheduledAlarm());
        }
    }

    @Test
    public void clockTapOpensTheClockAppOnlyWhereOneShowsAlarms() {
        // Without an activity for ACTION_SHOW_ALARMS, the tap intent is expected to be null.
        assertNull(IntentFactory.createClockIntent(app));

        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "com.example.clock";
        clock.activityInfo.name = "com.example.clock.Alarms";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(AlarmClock.ACTION_SHOW_ALARMS), clock);
        PendingIntent tap = IntentFactory.createClockIntent(app);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(tap).getSavedIntent().getAction());
    }
}
