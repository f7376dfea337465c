/*
 * Drives DetailsActivity under Robolectric, starting from a TinyWidget that the HomeScreen host
 * places at Milan's coordinates. Each test opens the screen the way a tap on the widget does, then
 * works its buttons, menu, settings popup, nearby list and search intents. It checks the screen's
 * views, the widget's views, the stored preference, the search suggestions and the intents
 * started. When a test makes the screen finish, it destroys the screen and then runs the pending
 * services, so the widget shows the refreshed data.
 */
package com.ralnezo.android.meteowidgetpro;

import static com.ralnezo.android.meteowidgetpro.HomeScreen.app;
import static com.ralnezo.android.meteowidgetpro.HomeScreen.text;
import static com.ralnezo.android.meteowidgetpro.HomeScreen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.adwhirl.AdWhirlLayout;
import com.pellara.android.widget.chetempofa.R;
import com.ralnezo.android.meteowidgetpro.bean.PreferenceBean;
import com.ralnezo.android.meteowidgetpro.provider.ProviderManager;
import com.ralnezo.android.meteowidgetpro.provider.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The details screen, opened by a tap on a widget placed in Milan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HomeScreen.HostGeocoder.class, HomeScreen.HostNetwork.class })
public class DetailsActivityTest {

    private int widgetId;
    private ActivityController<DetailsActivity> controller;
    private DetailsActivity details;

    @Before
    public void setUp() throws Exception {
        // Sets the device position, and the place and country the host reports for it, before the
        // widget is placed, so the widget's automatically located city is Milan.
        HomeScreen.start(45.4642, 9.19, "Milan", "IT");
        widgetId = HomeScreen.place(TinyWidget.class);
        open();
    }

    private void open() {
        view(widgetId).findViewById(R.id.llMain).performClick();
        // The tap only records a started activity. The test builds DetailsActivity from exactly
        // that intent and runs it through setup.
        controller = Robolectric.buildActivity(DetailsActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        details = controller.get();
    }

    private String shown(int id) {
        return text(details.findViewById(android.R.id.content), id);
    }

    /** Closes the screen as Android does after finish(), then runs the refresh it asks for. */
    private void closeAndRefresh() {
        assertTrue(details.isFinishing());
        // finish() only marks the activity. Driving it through pause, stop and destroy runs its
        // teardown as Android would, and only then are the queued services run.
        controller.pause().stop().destroy();
        HomeScreen.runServices();
    }

    private ListView nearbyCities() {
        details.findViewById(R.id.btAroundme).performClick();
        ListView list = details.findViewById(R.id.lvNearbyCities);
        // The nearby list fills from a background lookup, so the test waits until an adapter is
        // set.
        HomeScreen.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Whether the main thread asked for the network, as each remote lookup does, since the last clear. */
    private static boolean mainThreadWentOnline() {
        // HostNetwork records each thread that asked for connectivity; the main looper's thread
        // appearing there means a lookup ran on the UI thread.
        return HomeScreen.HostNetwork.askers.contains(android.os.Looper.getMainLooper().getThread());
    }

    private void contextMenu(ListView list, int position, int item) {
        // The long press opens the row's menu as an AlertDialog. Item 0 makes the city the
        // widget's city and item 1 mails its weather; idling the main looper runs whatever the
        // pick posted.
        list.getChildAt(position).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, item, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheCurrentWeatherTheComingDaysTheSplashAndTheAd() {
        assertEquals("Weather Widget 3.2.3", shown(R.id.tvTitle));
        assertEquals("Milan, Italy", shown(R.id.actualCity));
        assertEquals("Partly cloudy", shown(R.id.actualText));
        assertEquals("12°C", shown(R.id.actualTemp));
        assertEquals("Humidity: 70%", shown(R.id.humidity));
        assertEquals("Visibility: 10 km", shown(R.id.visibility));
        assertEquals("Rain: 0.0 mm", shown(R.id.rain_mm));
        // The time depends on when the test runs, so only its HH:mm shape is checked.
        assertTrue(shown(R.id.tvNextUpdate).matches("Next update at \\d\\d:\\d\\d"));

        GridView grid = details.findViewById(R.id.gvForecasts);
        // There are four day entries. Position 1 is tomorrow, so its label is the medium weekday
        // name for today plus one day.
        assertEquals(4, grid.getAdapter().getCount());
        View tomorrow = grid.getAdapter().getView(1, null, grid);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(DateUtils.getDayOfWeekString(day.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM),
                text(tomorrow, R.id.itemDay));
        assertEquals("13°C", text(tomorrow, R.id.itemTempHigh));
        assertEquals("7°C", text(tomorrow, R.id.itemTempLow));

        // Opening the screen also starts the splash, which is why later tests drain this start
        // before looking for their own.
        assertEquals(SplashActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((LinearLayout) details.findViewById(R.id.footer)).getChildAt(0) instanceof AdWhirlLayout);
    }

    @Test
    public void splashShowsTheUpdatesPageOnlyOnlineAndClosesItself() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WebView page = splash.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, page.getVisibility());
        // Online, the page loads the app_updates address and the splash finishes on its own.
        // Offline, the web view is hidden.
        assertEquals(splash.getString(R.string.app_updates), shadowOf(page).getLastLoadedUrl());
        HomeScreen.waitFor(splash::isFinishing);

        HomeScreen.setOnline(false);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void aroundMeListsTheNearbyCitiesAndHomeFlipsBack() {
        ListView list = nearbyCities();
        ViewFlipper flipper = details.findViewById(R.id.viewFlipper);
        assertEquals(1, flipper.getDisplayedChild());
        // Four nearby entries; row 1 is Monza, 14.9 km away, with its condition and current
        // temperature.
        assertEquals(4, list.getAdapter().getCount());
        View monza = list.getAdapter().getView(1, null, list);
        assertEquals("Monza, Italy", text(monza, R.id.itemCityName));
        assertEquals("Clear", text(monza, R.id.itemText));
        assertEquals("14.9 km", text(monza, R.id.itemDistance));
        assertEquals("14°C", text(monza, R.id.itemTempHigh));

        details.findViewById(R.id.btHome).performClick();
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void aroundMeOfflineOnlySaysSo() {
        HomeScreen.setOnline(false);
        details.findViewById(R.id.btAroundme).performClick();
        // Offline, the button only shows a toast and never flips to the list.
        assertEquals("You are offline", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewFlipper) details.findViewById(R.id.viewFlipper)).getDisplayedChild());
    }

    @Test
    public void lookAtANearbyCityMakesItTheWidgetsCity() {
        ListView list = nearbyCities();
        // Cleared after the list has loaded, so only lookups made for the pick are checked.
        HomeScreen.HostNetwork.askers.clear();
        contextMenu(list, 2, 0);
        HomeScreen.waitFor(details::isFinishing);
        // The pick's remote lookup must not run on the main thread.
        assertFalse(mainThreadWentOnline());
        closeAndRefresh();

        PreferenceBean preference = preference();
        // Picking a city turns off automatic location and stores the picked city's id. After the
        // refresh, the widget shows the city's name.
        assertFalse(preference.getAutoCity());
        assertEquals(712490L, (long) preference.getCityId());
        assertEquals("Como, Italy", text(view(widgetId), R.id.tvCityName));
    }

    @Test
    public void sendEmailHandsTheNearbyCitysWeatherToAMailApp() {
        contextMenu(nearbyCities(), 1, 1);

        // The started intent wraps the mail in EXTRA_INTENT, as a chooser does. Its text joins the
        // row's condition and high temperature.
        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Weather for Monza, Italy", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Clear, 14°C"));
    }

    @Test
    public void sendEmailInFahrenheitConvertsTheNearbyCitysHigh() {
        // Toggling only the unit box and pressing Done switches to Fahrenheit. The screen is
        // closed, the widget refreshed, and the screen reopened so the new unit applies.
        details.findViewById(R.id.btSetting).performClick();
        View settings = shadowOf(app()).getLatestPopupWindow().getContentView();
        settings.findViewById(R.id.cbUnit).performClick();
        settings.findViewById(R.id.btDone).performClick();
        closeAndRefresh();
        open();
        contextMenu(nearbyCities(), 1, 1);

        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Monza's 14°C converts as 14 * 9 = 126, 126 / 5 = 25.2, 25.2 + 32 = 57.2, rounded to
        // 57°F.
        assertTrue(text, text.contains("Clear, 57°F"));
    }

    @Test
    public void settingsInFahrenheitWithoutAutoCitySaveBothAndRefreshTheWidget() {
        details.findViewById(R.id.btSetting).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View settings = popup.getContentView();
        // Automatic location starts on, so one click on cbAuto turns it off.
        assertTrue(((android.widget.CheckBox) settings.findViewById(R.id.cbAuto)).isChecked());
        settings.findViewById(R.id.cbUnit).performClick();
        settings.findViewById(R.id.cbAuto).performClick();
        settings.findViewById(R.id.btDone).performClick();
        assertFalse(popup.isShowing());
        closeAndRefresh();
        assertFalse(preference().getAutoCity());

        // Milan's 12°C converts as 12 * 9 = 108, 108 / 5 = 21.6, 21.6 + 32 = 53.6, rounded to
        // 54°F. The same value appears on the widget and on the reopened screen.
        assertEquals("54°F", text(view(widgetId), R.id.tvDegree));
        open();
        assertEquals("54°F", shown(R.id.actualTemp));
    }

    @Test
    public void settingsDoneWithNothingChangedOnlyClosesThePopup() {
        details.findViewById(R.id.btSetting).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btDone).performClick();
        assertFalse(popup.isShowing());
        // With nothing changed, Done closes the popup without finishing the screen.
        assertFalse(details.isFinishing());
    }

    private void search(String query) {
        // Delivers the query to the running screen through onNewIntent instead of opening a new
        // screen.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    private PreferenceBean preference() {
        // Reads this widget's stored preference back through the content provider.
        return new ProviderManager(app().getContentResolver()).getPreference(widgetId);
    }

    @Test
    public void searchWithOneMatchMakesItTheWidgetsCityAndARecentSearch() {
        details.findViewById(R.id.btSearch).performClick();
        search("24121");
        // Cleared before the wait, so the check covers the lookup the query started.
        HomeScreen.HostNetwork.askers.clear();
        HomeScreen.waitFor(details::isFinishing);
        assertFalse(mainThreadWentOnline());
        closeAndRefresh();

        assertFalse(preference().getAutoCity());
        assertEquals("Bergamo, Italy", text(view(widgetId), R.id.tvCityName));
        // The suggestions provider is queried with "Berg" as its only selection argument. The
        // first row's text is "Bergamo, Italy", so a completed search becomes a suggestion.
        try (Cursor recent = app().getContentResolver().query(
                Uri.parse("content://" + SearchProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, " ?", new String[] { "Berg" }, null)) {
            assertTrue(recent.moveToFirst());
            assertEquals("Bergamo, Italy", recent.getString(recent.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
    }

    @Test
    public void searchWithSeveralMatchesOffersThemAndSavesThePickedOne() {
        search("Paris");
        // A progress dialog covers the lookup; the dialog that replaces it is the list of matches.
        HomeScreen.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, pick.getListView().getCount());
        // The order of the two matches isn't fixed, so the row is chosen by its label.
        int us = pick.getListView().getItemAtPosition(0).equals("Paris, United States") ? 0 : 1;
        pick.getListView().performItemClick(null, us, 0);
        HomeScreen.waitFor(details::isFinishing);
        closeAndRefresh();

        assertEquals(2466943L, (long) preference().getCityId());
    }

    @Test
    public void emptySearchLocatesTheDevice() throws Exception {
        // Moves the host location first, so the empty query takes the device's new place instead
        // of a typed name.
        HomeScreen.start(45.5845, 9.2744, "Monza", "IT");
        search("");
        HomeScreen.waitFor(details::isFinishing);

        assertEquals(718346L, (long) preference().getCityId());
    }

    @Test
    public void searchWithNoMatchChangesNothingAndOfflineOnlySaysSo() {
        search("Atlantis");
        // A search with no match closes its dialog and leaves the screen open with automatic
        // location still on.
        HomeScreen.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(details.isFinishing());
        assertTrue(preference().getAutoCity());

        HomeScreen.setOnline(false);
        search("Bergamo");
        // Offline, the search only shows a toast.
        assertEquals("You are offline", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuRefreshClosesTheScreenAndRefreshesTheWidget() {
        shadowOf(details).clickMenuItem(R.id.mi_refresh);
        assertTrue(details.isFinishing());
        controller.pause().stop().destroy();
        // The refresh is a started UpdateService; running it redraws the widget with the current
        // 12°C.
        assertEquals(UpdateService.class.getName(), shadowOf(app()).peekNextStartedService().getComponent().getClassName());
        HomeScreen.runServices();
        assertEquals("12°C", text(view(widgetId), R.id.tvDegree));
    }

    @Test
    public void menuShareHandsTheShownWeatherToAMailApp() {
        // Drains the splash start queued on open, so the next started activity is the share
        // intent.
        shadowOf(details).getNextStartedActivity();
        shadowOf(details).clickMenuItem(R.id.mi_share);

        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Weather for Milan, Italy", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Partly cloudy, 12°C"));
    }

    @Test
    public void menuChangeLogAndBuyShowTheirLogsAndBuyOpensTheStorePage() {
        shadowOf(details).clickMenuItem(R.id.mi_changelog);
        // The change log and the buy text each carry a version line. The buy dialog's positive
        // button opens the store page for the package.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Version 3.2.3"));

        shadowOf(details).clickMenuItem(R.id.mi_buy);
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(buy).getMessage().toString().contains("Version 3.3"));
        // Drains earlier starts, so the next activity read is the one the button opens.
        shadowOf(details).getNextStartedActivity();
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.ralnezo.android.meteowidgetpro",
                shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void reportAnIssueHandsAPrefilledReportToAMailApp() {
        // Drains the splash start, so the next started activity is the report form's intent.
        shadowOf(details).getNextStartedActivity();
        shadowOf(details).clickMenuItem(R.id.mi_report);
        Intent report = shadowOf(details).getNextStartedActivity();
        // The form is built from exactly the intent the menu started. Spinner position 1 is the
        // issue reported as "Wrong forecast" in the mail text.
        IssueFormActivity form = Robolectric.buildActivity(IssueFormActivity.class, report).setup().get();
        ((Spinner) form.findViewById(R.id.spIssue)).setSelection(1);
        ((EditText) form.findViewById(R.id.etNote)).setText("Too warm");
        form.findViewById(R.id.btSendIssue).performClick();

        Intent mail = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("issues@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Weather Widget 3.2.3 - Report an issue", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail text gathers the shown city, the widget's preference, the picked issue, the
        // note and the device details; sending it also finishes the form.
        assertTrue(text, text.contains("City: Milan, Italy") && text.contains("Preference: AutoCity = true, City = 718345")
                && text.contains("Report: Wrong forecast") && text.contains("Note: Too warm") && text.contains("Device info: "));
        assertTrue(form.isFinishing());
    }
}
