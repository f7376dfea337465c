/*
 * Drives the widgets the way a launcher would, through HomeScreen, and checks what they show and
 * what they store. Before each test, setUp resets the app's static state, puts the device online
 * at Monza and opens a ProviderManager for reading and changing stored preferences and forecasts.
 * HomeScreen.place also runs every service the app starts, so assertions right after a placement
 * see finished work. After any later broadcast or tap, the test calls runServices itself. The
 * remove helper follows the host's order: unbind, then APPWIDGET_DELETED, then APPWIDGET_DISABLED
 * once no widget of that provider is left.
 */
package com.ralnezo.android.meteowidgetpro;

import static com.ralnezo.android.meteowidgetpro.HomeScreen.app;
import static com.ralnezo.android.meteowidgetpro.HomeScreen.text;
import static com.ralnezo.android.meteowidgetpro.HomeScreen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.pellara.android.widget.chetempofa.R;
import com.ralnezo.android.meteowidgetpro.bean.PreferenceBean;
import com.ralnezo.android.meteowidgetpro.provider.ForecastProvider;
import com.ralnezo.android.meteowidgetpro.provider.ProviderManager;
import com.ralnezo.android.meteowidgetpro.provider.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.HostGeocoder.class)
public class WidgetsTest {

    private ProviderManager providerManager;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with an empty UpdateService queue,
        // NetworkStateReceiver.LAST_RUN at 0 and the network online.
        HomeScreen.start(45.58, 9.27, "Monza", "IT");
        providerManager = new ProviderManager(app().getContentResolver());
    }

    @Test
    public void tinyWidgetShowsTheWeatherOfTheDevicesCityAndOpensItsDetails() throws Exception {
        int id = HomeScreen.place(TinyWidget.class);

        View widget = view(id);
        assertEquals("14°C", text(widget, R.id.tvDegree));
        assertEquals("Monza, Italy", text(widget, R.id.tvCityName));
        assertEquals("Clear", text(widget, R.id.tvCondition));
        assertNotNull(((ImageView) widget.findViewById(R.id.jpgview)).getDrawable());
        // Only checks that placing the widget left some alarm scheduled, not when that alarm
        // fires.
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        widget.findViewById(R.id.llMain).performClick();
        Intent tap = shadowOf(app()).getNextStartedActivity();
        // The data URI ends in this widget's id, which ties the details screen to the widget that
        // was tapped.
        assertEquals(DetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, tap.getAction());
        assertEquals(ForecastProvider.Forecasts.CONTENT_URI + "/" + id, tap.getDataString());
    }

    @Test
    public void mediumWidgetAlsoShowsTheRefreshTimeAndFahrenheit() throws Exception {
        int id = HomeScreen.place(MedWidget.class);
        // Sets the stored unit flag to true and rebroadcasts APPWIDGET_UPDATE for this one id; the
        // expected 14°C becomes 57°F (14 × 9/5 + 32 = 57.2), so true selects Fahrenheit.
        PreferenceBean pref = providerManager.getPreference(id);
        pref.setUnit(true);
        providerManager.savePreference(id, pref);
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // sendBroadcast only queues the intent; runServices idles the main looper to deliver it
        // and then runs the services it starts.
        HomeScreen.runServices();

        View widget = view(id);
        assertEquals("57°F", text(widget, R.id.tvDegree));
        // Only the format is checked, since the time comes from the clock.
        assertTrue(text(widget, R.id.tvDate).matches("Updated at \\d\\d:\\d\\d"));
    }

    @Test
    public void offlineWithNothingStoredShowsTheOfflineViewWhoseTapRefreshesAll() throws Exception {
        // Offline before the first placement, so the widgets have no stored forecast to fall back
        // on.
        HomeScreen.setOnline(false);
        int tiny = HomeScreen.place(TinyWidget.class);
        int med = HomeScreen.place(MedWidget.class);
        assertNotNull(view(tiny).findViewById(R.id.llOffline));

        HomeScreen.setOnline(true);
        view(tiny).findViewById(R.id.llOffline).performClick();
        // peek leaves the intent queued, so runServices below still runs it.
        Intent refresh = shadowOf(app()).peekNextStartedService();
        assertEquals(UpdateService.UPDATE_ALL, refresh.getAction());
        HomeScreen.runServices();

        // Both widgets change after one tap, the medium one included, although only the tiny one
        // was tapped.
        assertEquals("Monza, Italy", text(view(tiny), R.id.tvCityName));
        assertEquals("Monza, Italy", text(view(med), R.id.tvCityName));
    }

    @Test
    public void goingOnlineRefreshesAllAtMostOncePerInterval() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        HomeScreen.setOnline(false);
        // getNextStartedService removes the intent it returns, so each check sees only what the
        // last onReceive started.
        new NetworkStateReceiver().onReceive(app(), change);
        assertNull(shadowOf(app()).getNextStartedService());

        HomeScreen.setOnline(true);
        // This first online change starts UPDATE_ALL because setUp set LAST_RUN back to 0.
        new NetworkStateReceiver().onReceive(app(), change);
        assertEquals(UpdateService.UPDATE_ALL, shadowOf(app()).getNextStartedService().getAction());

        // A second change straight after starts nothing, since the interval since LAST_RUN has not
        // passed.
        new NetworkStateReceiver().onReceive(app(), change);
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void removingWidgetsDeletesTheirDataAndTheLastOneClearsAllPreferencesAndTheHistory() throws Exception {
        int first = HomeScreen.place(TinyWidget.class);
        int last = HomeScreen.place(TinyWidget.class);
        int med = HomeScreen.place(MedWidget.class);
        // Polls, running the main looper, until the suggestions hold one row for the three
        // placements, so the later count of zero shows the removal and not a write still to come.
        HomeScreen.waitFor(() -> suggestions() == 1);

        remove(new TinyWidget(), first);
        assertNull(providerManager.getForecasts(first, null, null));
        assertNotNull(providerManager.getForecasts(last, null, null));
        // One preference row per widget: three placed, one removed, leaves 2.
        assertEquals(2, count(ForecastProvider.Preferences.CONTENT_URI));

        // This is the last tiny widget, so remove also sends APPWIDGET_DISABLED to TinyWidget; the
        // history empties, but the medium widget's preference row stays.
        remove(new TinyWidget(), last);
        assertNull(providerManager.getForecasts(last, null, null));
        assertEquals(1, count(ForecastProvider.Preferences.CONTENT_URI));
        assertEquals(0, suggestions());

        remove(new MedWidget(), med);
        assertEquals(0, count(ForecastProvider.Preferences.CONTENT_URI));
    }

    /** Removes a widget as the user does; Android tells its provider, and disables it with its last widget. */
    private static void remove(MeteoAppWidgetProvider provider, int appWidgetId) throws Exception {
        // Unbinding has to come first, because the id check below reads the manager's bound
        // widgets and only then sees that this one is gone.
        HomeScreen.unbind(appWidgetId);
        provider.onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        if (AppWidgetManager.getInstance(app()).getAppWidgetIds(new ComponentName(app(), provider.getClass())).length == 0) {
            provider.onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        }
    }

    private static int count(Uri uri) {
        // Counts the rows of any URI the app's providers answer, and closes the cursor afterwards.
        try (Cursor cursor = app().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static int suggestions() {
        // The suggestions path under SearchProvider's authority holds the search history counted
        // above.
        return count(Uri.parse("content://" + SearchProvider.AUTHORITY + "/suggestions"));
    }
}
