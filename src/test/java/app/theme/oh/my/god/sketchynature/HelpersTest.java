/*
 * Checks the icon lookup, the temperature text and the stored-location parsing by calling them
 * directly, with no widget drawn.
 */
package app.theme.oh.my.god.sketchynature;

import static org.junit.Assert.assertEquals;

import app.theme.weather.pref.WeatherLocationPreference;

import org.junit.Test;

import util.SettingsHelper;
import util.WeatherIconMapper;

/** The rules the widgets' weather rests on. */
public class HelpersTest {

    @Test
    public void iconByConditionIdGroupThenByName() {
        // Id 211 falls in group 2, so the storm icon wins even though the name says rain.
        assertEquals(R.drawable.weather_storm, WeatherIconMapper.getIconRes("Rain", 211));
        assertEquals(R.drawable.weather_rain, WeatherIconMapper.getIconRes("", 301));
        assertEquals(R.drawable.weather_rain, WeatherIconMapper.getIconRes("", 502));
        assertEquals(R.drawable.weather_snow, WeatherIconMapper.getIconRes("", 600));
        assertEquals(R.drawable.weather_fog, WeatherIconMapper.getIconRes("", 741));
        assertEquals(R.drawable.weather_clear, WeatherIconMapper.getIconRes("", 800));
        // 803 is in group 8 but is not 800, so it gives clouds.
        assertEquals(R.drawable.weather_clouds, WeatherIconMapper.getIconRes("", 803));
        // Id 0 matches no group, so the name decides, compared in lower case.
        assertEquals(R.drawable.weather_snow, WeatherIconMapper.getIconRes("Snow", 0));
        assertEquals(R.drawable.weather_unknown, WeatherIconMapper.getIconRes("Tornado", 0));
        // A null name is treated as empty and gives the unknown icon.
        assertEquals(R.drawable.weather_unknown, WeatherIconMapper.getIconRes(null, 0));
    }

    @Test
    public void temperatureConvertsFromFahrenheitOnlyForCelsius() {
        assertEquals("54", SettingsHelper.formatTemperature(54, false));
        // (54 - 32) * 5 = 110, and 110 / 9 = 12.2, which rounds to 12.
        assertEquals("12", SettingsHelper.formatTemperature(54, true));
        assertEquals("0", SettingsHelper.formatTemperature(32, true));
        // Below zero: (-4 - 32) * 5 = -180, and -180 / 9 = -20 exactly.
        assertEquals("-20", SettingsHelper.formatTemperature(-4, true));
    }

    @Test
    public void storedLocationGivesItsCityIdOrEmpty() {
        assertEquals("2643743", WeatherLocationPreference.parseLocationId("2643743|London"));
        assertEquals("2643743", WeatherLocationPreference.parseLocationId("2643743"));
        assertEquals("", WeatherLocationPreference.parseLocationId(null));
    }
}
