/*
 * Checks ProviderManager's round trips through the app's content providers under Robolectric. One
 * test saves a preference, a city and two forecasts for widget 7 and reads them back field by
 * field. The other stores forecasts for two widgets and checks that removing the forecasts of one
 * leaves the other's.
 */
package com.ralnezo.android.meteowidgetpro.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.ralnezo.android.meteowidgetpro.bean.PreferenceBean;
import com.ralnezo.android.weather.beans.CityBean;
import com.ralnezo.android.weather.beans.Forecast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProviderManagerTest {

    private final ProviderManager manager = new ProviderManager(
            RuntimeEnvironment.getApplication().getContentResolver());

    /**
     * The high, rain and wind are fixed, so only the widget, the actual flag and the code vary
     * between rows; the rain and wind checks then show that those columns survive storage.
     */
    private static Forecast forecast(int widgetId, boolean actual, int code) {
        Forecast f = new Forecast();
        f.setWidgetId(widgetId);
        f.setActual(actual);
        f.setCode(code);
        f.setHigh(21);
        f.setRainMM(1.5);
        f.setWindDir("NE");
        return f;
    }

    @Test
    public void storesAndReadsBackPreferenceCityAndForecasts() {
        // Reading a preference that was never saved still gives one, and the test expects
        // automatic city to be on by default.
        PreferenceBean pref = manager.getPreference(7);
        assertTrue(pref.getAutoCity());
        pref.setAutoCity(false);
        pref.setUnit(true);
        pref.setCityId(718345L);
        manager.savePreference(7, pref);

        CityBean city = new CityBean();
        city.setCode(718345);
        city.setName("Milan");
        city.setCountry("Italy");
        city.setLatitude(45.46);
        city.setLongitude(9.19);
        manager.saveCity(city);

        // One actual and one non-actual forecast for the same widget, so the ACTUAL filter below
        // has a row to exclude.
        manager.saveForecast(7, forecast(7, true, 116));
        manager.saveForecast(7, forecast(7, false, 113));

        PreferenceBean read = manager.getPreference(7);
        assertEquals(false, read.getAutoCity());
        assertEquals(true, read.getUnit());
        assertEquals("Milan, Italy", manager.getCity(read.getCityId()).getNameCountry());
        // The selection compares ACTUAL with the string "1", so a true actual flag has to be
        // stored as 1.
        List<Forecast> actual = manager.getForecasts(7, ForecastProvider.Forecasts.ACTUAL + " = ?", new String[] {"1"});
        assertEquals(1, actual.size());
        assertEquals(116, actual.get(0).getCode());
        assertEquals(1.5, actual.get(0).getRainMM(), 0);
        assertEquals("NE", actual.get(0).getWindDir());
    }

    @Test
    public void removingOneWidgetsForecastsKeepsTheOthers() {
        manager.saveForecast(1, forecast(1, true, 116));
        manager.saveForecast(2, forecast(2, true, 113));

        manager.removeAllForecasts(1);

        // A widget with no forecasts gives null rather than an empty list.
        assertNull(manager.getForecasts(1, null, null));
        assertEquals(113, manager.getForecasts(2, null, null).get(0).getCode());
    }
}
