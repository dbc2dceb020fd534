/*
 * Drives the widgets' weather load end to end under Robolectric's legacy graphics, where
 * ShadowWordsCanvas puts each drawn string into the widget's drawn description as "text: ...".
 * Each test builds the client in setUp, then sets a location, a device position or no provider,
 * and triggers a battery refresh. It then checks both the load state name and the drawn text of
 * all three widgets.
 */
package app.theme.oh.my.god.sketchynature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import core.InitHelper;
import util.WeatherManager;

/** Weather through WeatherLib and the OpenWeatherMap stand-in, as the service's start loads it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = ShadowWordsCanvas.class)
public class WeatherLoadingTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Widgets.setUp();
        InitHelper.init(app);
    }

    /**
     * The same index i selects the provider whose state is checked and the widget whose drawing is
     * searched; the drawn text doubles as the failure message.
     */
    private void assertEveryWidget(String state, String text) throws Exception {
        for (int i = 0; i < 3; i++) {
            assertEquals(state, Widgets.loadState(Widgets.PROVIDERS[i]).name());
            assertTrue(Widgets.drawn(i), Widgets.drawn(i).contains(text));
        }
    }

    @Test
    public void setLocationShowsItsWeatherInTheSetUnit() throws Exception {
        Widgets.setLocation("2643743|London");
        MainWidgetProvider.refreshBattery(app, true, 50);
        // 54 is the Fahrenheit reading, shown unchanged while the unit is F.
        assertEveryWidget("SUCESSED", "text: 54°F");
        assertTrue(Widgets.drawn(0).contains("drawable/weather_rain "));

        // After the unit switches to C each widget is redrawn, and 54 °F becomes 12 °C, as
        // formatTemperature gives.
        Widgets.setUnit("C");
        for (int i = 0; i < 3; i++) {
            Widgets.refresh(i, 50);
        }
        assertEveryWidget("SUCESSED", "text: 12°C");
    }

    @Test
    public void withoutLocationTheNearestCityIsShown() throws Exception {
        // With no saved location, the city for this position is searched and its weather is
        // loaded.
        Widgets.placeDevice(41.95, 12.40);
        MainWidgetProvider.refreshBattery(app, true, 50);
        assertEveryWidget("SUCESSED", "text: 69°F");
        assertEquals("Rome", WeatherManager.getInstance(app).getCurrentWeather().weather.location.getCity());
    }

    @Test
    public void noEnabledLocationProviderSaysNoLocation() throws Exception {
        Widgets.locationOff();
        // All three providers are refreshed directly here, whereas the tests above needed only the
        // main provider's refresh.
        MainWidgetProvider.refreshBattery(app, true, 50);
        AlternateWidgetProvider.updateBatteryWithState(app, true, 50);
        ExtraWidgetProvider.refreshWidgetWithBattery(app, true, 50);
        assertEveryWidget("NOPROVIDER", "text: No location");
    }

    @Test
    public void unknownCityFails() throws Exception {
        Widgets.setLocation("1|Nowhere");
        MainWidgetProvider.refreshBattery(app, true, 50);
        // A location id that finds no weather ends in the failed state, not the no-provider state.
        assertEveryWidget("FAILED", "text: No weather data");
    }

    @Test
    public void noClientFails() throws Exception {
        // Cleared after setUp built it, matching what InitHelper leaves when the provider cannot
        // be created.
        WeatherManager.getInstance(app).setClient(null);
        Widgets.placeDevice(41.95, 12.40);
        MainWidgetProvider.refreshBattery(app, true, 50);
        AlternateWidgetProvider.updateBatteryWithState(app, true, 50);
        ExtraWidgetProvider.refreshWidgetWithBattery(app, true, 50);
        assertEveryWidget("FAILED", "text: No weather data");
    }

    @Test
    public void noClientWithSavedLocationFails() throws Exception {
        // Without a client, the saved-location path must fail the same way as the device-position
        // path above.
        WeatherManager.getInstance(app).setClient(null);
        Widgets.setLocation("2643743|London");
        MainWidgetProvider.refreshBattery(app, true, 50);
        AlternateWidgetProvider.updateBatteryWithState(app, true, 50);
        ExtraWidgetProvider.refreshWidgetWithBattery(app, true, 50);
        assertEveryWidget("FAILED", "text: No weather data");
    }
}
