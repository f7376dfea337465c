/*
 * Calls the app's service clients, YahooService and WWOService, against the local HTTP server that
 * ServicesStub starts, and checks how they parse its answers. The server is started once per class
 * in @BeforeClass and answers from stubs/places.tsv, so the expected codes, names and temperatures
 * come from that file. The socket test lists /proc/self/fd, so it needs a system that provides
 * that directory.
 */
package com.ralnezo.android.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnezo.android.weather.beans.CityBean;
import com.ralnezo.android.weather.beans.Forecast;
import com.ralnezo.android.weather.service.worldweatheronline.WWOService;
import com.ralnezo.android.weather.service.yahoo.YahooService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Stream;

import stubs.ServicesStub;

/** The services, through the app's own clients and the replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @BeforeClass
    public static void startServices() throws Exception {
        ServicesStub.start();
    }

    @Test
    public void placesByNamePostalCodeAndIpAddress() {
        // One lookup for each kind of input: a name with a country code, a postal code and a
        // dotted IP address.
        CityBean monza = YahooService.getCity("Monza, IT");
        assertEquals(718346, monza.getCode());
        assertEquals(45.5845, monza.getLatitude(), 1e-6);
        assertEquals(20900, monza.getZipCode());
        assertEquals("Bergamo, Italy", YahooService.getCity("24121").getNameCountry());
        assertEquals("Como, Italy", YahooService.getCity("240.0.4.70").getNameCountry());
        List<CityBean> paris = YahooService.getCities("paris");
        assertEquals(2, paris.size());
        // Exactly one of the two results is in France: the inequality holds only when one
        // comparison is true and the other false.
        assertTrue(paris.get(0).getCountry().equals("France") != paris.get(1).getCountry().equals("France"));
        // An unknown name gives null rather than an empty city.
        assertNull(YahooService.getCity("Atlantis"));
    }

    @Test
    public void forecastsOfTheNearestPlaceFromToday() {
        List<Forecast> forecasts = WWOService.loadForecasts("45.46,9.20");
        // The actual condition comes first, and index 2 is checked as the day after today.
        assertEquals(5, forecasts.size());
        assertTrue(forecasts.get(0).isActual());
        assertEquals(116, forecasts.get(0).getCode());
        assertEquals(12, forecasts.get(0).getHigh());
        Forecast tomorrow = forecasts.get(2);
        assertEquals(119, tomorrow.getCode());
        assertEquals(7, tomorrow.getLow());
        // "Tomorrow" is computed in GMT from the current time and compared by day of year, not by
        // exact time.
        Calendar expected = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        expected.add(Calendar.DAY_OF_MONTH, 1);
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        date.setTimeInMillis(tomorrow.getDate());
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), date.get(Calendar.DAY_OF_YEAR));
    }

    /** The sockets this process holds open. */
    private static long sockets() throws IOException {
        // Each entry of /proc/self/fd is a link to what that descriptor holds, and sockets read as
        // socket:[inode].
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith("socket:");
                } catch (IOException gone) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void everyForecastRequestReleasesItsConnection() throws Exception {
        // Counts the sockets before five requests, then polls for up to 5 s for the count to fall
        // back, since the server's side of a connection may still be open for a moment.
        long before = sockets();
        for (int i = 0; i < 5; i++) {
            assertEquals(5, WWOService.loadForecasts("45.46,9.20").size());
        }
        // the services' replacement closes its side once the app has closed its own
        long end = System.currentTimeMillis() + 5000;
        while (sockets() > before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Passes only if no more sockets are open than before, so one left behind by any request
        // fails it.
        assertTrue(sockets() <= before);
    }

    @Test
    public void nearbyPlacesWithinTheRadiusNearestFirst() {
        // Searches within 30 km of central Milan and expects two places, nearest first, with Monza
        // about 14.6 km away (±0.5).
        List<CityBean> nearby = WWOService.loadNearbyCities(45.4642, 9.19, 30);
        assertEquals(2, nearby.size());
        assertEquals("Milan", nearby.get(0).getName());
        assertEquals("Monza", nearby.get(1).getName());
        assertEquals(14.6, nearby.get(1).getDistance(), 0.5);
    }
}
