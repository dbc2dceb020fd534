/*
 * Robolectric tests of WeatherActivity: opening it from every widget's weather area, showing the
 * held weather and forecast, and its empty state. Each test starts from the application that
 * Widgets.setUp returns. Weather is loaded through a battery refresh before the activity is
 * created, so the activity finds it already held.
 */
package app.theme.oh.my.god.sketchynature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.InitHelper;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Widgets.setUp();
    }

    private String text(WeatherActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void everyWeatherAreaOpensWeatherActivity() throws Exception {
        // The failed state is enough here, because only the tap target is checked and not the
        // weather shown.
        Widgets.setState("FAILED");
        // One row per widget: the second widget has two weather areas and the others have one.
        int[][] areas = {{R.id.widget_weather}, {R.id.widget_weather_2, R.id.widget_weather_22}, {R.id.widget_weather_3}};
        for (int i = 0; i < 3; i++) {
            Widgets.refresh(i, 50);
            for (int area : areas[i]) {
                // The widget at index i is read back under widget id i + 1, and each click must
                // start WeatherActivity as the next activity.
                shadowOf(AppWidgetManager.getInstance(app)).getViewFor(i + 1).findViewById(area).performClick();
                assertEquals(WeatherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void showsTheHeldWeatherAndOneLinePerForecastDay() {
        InitHelper.init(app);
        Widgets.setLocation("2643743|London");
        MainWidgetProvider.refreshBattery(app, true, 50);

        WeatherActivity activity = Robolectric.setupActivity(WeatherActivity.class);
        assertEquals("London", text(activity, R.id.weather_city));
        assertEquals("light rain", text(activity, R.id.weather_condition));
        assertEquals("54°F", text(activity, R.id.weather_temperature));
        // The forecast is a single text with one line per day; three days are expected, and the
        // last one shows the condition followed by high / low.
        String[] days = text(activity, R.id.weather_forecast).split("\n");
        assertEquals(3, days.length);
        assertTrue(days[2], days[2].contains("Clear") && days[2].endsWith("60° / 50°F"));
    }

    @Test
    public void withNothingHeldSaysThereIsNoData() {
        // No client is built and no location is set in this test, so the city field shows the
        // no-data text.
        WeatherActivity activity = Robolectric.setupActivity(WeatherActivity.class);
        assertEquals(app.getString(R.string.weather_no_data_1), text(activity, R.id.weather_city));
    }
}
