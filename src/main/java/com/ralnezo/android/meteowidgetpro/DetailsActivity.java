/*
 * Shows the current conditions and the next days' forecasts for one home-screen widget, chosen by
 * the launching intent's data URI, and lets the user change that widget's city and temperature
 * unit. The settings checkboxes, the refresh item and a city search set needUpdate, and onDestroy
 * then saves the preference and asks UpdateService to refresh the widget. Picking a city, whether
 * from search results or from the nearby list, goes through searchAndSaveCity, which saves right
 * away and finishes the activity. Network and provider work runs in AsyncTasks: LoadCity turns a
 * name, or the device's location, into city names, and LoadNearbyLocations fills the second page
 * of the ViewFlipper.
 */
package com.ralnezo.android.meteowidgetpro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.ralnezo.android.meteowidgetpro.bean.LocationForecast;
import com.ralnezo.android.meteowidgetpro.bean.PreferenceBean;
import com.ralnezo.android.meteowidgetpro.provider.AppManager;
import com.ralnezo.android.meteowidgetpro.provider.ForecastUtils;
import com.ralnezo.android.meteowidgetpro.provider.ProviderManager;
import com.ralnezo.android.meteowidgetpro.utils.AnimationHelper;
import com.ralnezo.android.meteowidgetpro.utils.ChangeLogger;
import com.ralnezo.android.meteowidgetpro.utils.FlurryWrapper;
import com.ralnezo.android.meteowidgetpro.utils.ProChangeLogger;
import com.ralnezo.android.utils.Logger;
import com.ralnezo.android.utils.Utils;
import com.ralnezo.android.weather.beans.CityBean;
import com.ralnezo.android.weather.beans.Forecast;
import com.ralnezo.android.weather.service.yahoo.YahooService;
import com.pellara.android.widget.chetempofa.R;

import java.util.ArrayList;
import java.util.List;

public class DetailsActivity extends ADetailsActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Widget whose preference and forecasts are shown; it stays 0 when the intent carries no data
     * URI.
     */
    private int appWidgetId = 0;
    private ProviderManager providerManager;
    private AppManager appManager;
    private PreferenceBean preference;
    private CityBean cityBean;
    /**
     * Set when the preference has changed or a refresh is wanted; onDestroy saves the preference
     * and requests a widget update only when it is true.
     */
    private boolean needUpdate = false;

    /**
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash screen is started on top every time this activity is created, so the details
        // screen sits behind it.
        this.startActivity(new Intent(this, SplashActivity.class));

        FlurryWrapper.onStartSession(this);
        FlurryWrapper.onPageView();

        final Uri uri = this.getIntent().getData();
        // Without a data URI no manager, preference or city is loaded and the screen shows only
        // the bare layout.
        if (uri != null) {
            // The second path segment is the widget id; a path such as /widgets/42 gives 42, and a
            // non-numeric segment makes parseInt throw.
            this.appWidgetId = Integer.parseInt(uri.getPathSegments().get(1));
            this.appManager = new AppManager(this);
            this.providerManager = new ProviderManager(this.getContentResolver());
            this.preference = this.providerManager.getPreference(this.appWidgetId);
            this.cityBean = this.providerManager.getCity(this.preference.getCityId());
            // tvNextUpdate
            final long timeInMillis = this.preference.getLastRefresh() + UpdateService.REFRESH_INTERVAL;
            if (timeInMillis > System.currentTimeMillis()) {
                final Time time = new Time();
                time.set(timeInMillis);
                // Hours and minutes are zero-padded to two digits, so 9:05 becomes "09" and "05".
                final String hourString = (time.hour < 10) ? "0" + time.hour : String.valueOf(time.hour);
                final String minuteString = (time.minute < 10) ? "0" + time.minute : String.valueOf(time.minute);
                this.tvNextUpdate.setVisibility(View.VISIBLE);
                this.tvNextUpdate.setText(this.getString(R.string.next_update_time_value, hourString, minuteString));
            }

            final List<Forecast> beans = this.appManager.getNextForecasts(this.appWidgetId);
            final Forecast actualBean = this.appManager.getActualForecast(this.appWidgetId);
            // When there are no forecasts the grid gets no adapter and stays empty.
            if (beans != null) {// have forecast
                final ForecastAdapter mAdapter = new ForecastAdapter(this, beans, this.preference.getUnit());
                this.gvForecasts.setAdapter(mAdapter);
            }

            // top view
            this.actualCity.setText(this.cityBean.getNameCountry());
            this.actualImage.setImageResource(ForecastUtils.getBitmap(actualBean.getCode(), true));
            this.actualText.setText(ForecastUtils.getText(actualBean.getCode()));
            // A true unit flag means Fahrenheit: the label resource is switched and the day's high
            // is passed through Utils.toFahrenheit; otherwise the stored value is shown as is.
            final int unit = this.preference.getUnit() ? R.string.temperature_far_value : R.string.temperature_celsius_value;
            final int unitValue = preference.getUnit() ? Utils.toFahrenheit(actualBean.getHigh()) : actualBean.getHigh();
            this.actualTemp.setText(this.getString(unit, unitValue));

            // add in center view
            // forecast info
            this.humidity.setText(this.getString(R.string.humidity_value, actualBean.getHumidity()) + "%");
            this.visibility.setText(this.getString(R.string.visibility_value, actualBean.getVisibility()));
            this.rainMM.setText(this.getString(R.string.rainMM_value, actualBean.getRainMM()));

            // end add in center view
            this.registerForContextMenu(this.lvNearbyCities);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("Called onDestroy, widget %d needs update %s", this.appWidgetId, String.valueOf(this.needUpdate));
        // Saving is deferred to here, so several checkbox changes lead to a single save and a
        // single update. The widget id is queued with requestUpdate before the service is started
        // so the service can find it.
        if (this.needUpdate) {
            this.providerManager.savePreference(this.appWidgetId, this.preference);
            Toast.makeText(this, R.string.updating, Toast.LENGTH_SHORT).show();
            UpdateService.requestUpdate(new int[] { this.appWidgetId });
            this.startService(new Intent(this, UpdateService.class));
        }
        FlurryWrapper.onEndSession();
    }

    /**
     * Raised when new intent arrive
     * 
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Only search intents are handled; any other new intent is passed to super and otherwise
        // ignored.
        if (TextUtils.equals(Intent.ACTION_SEARCH, intent.getAction())) { // user
                                                                          // search
                                                                          // a
                                                                          // town
            if (Utils.isOnLine()) {
                // The flag is set before the lookup, so when searchAndSaveCity finishes the
                // activity, onDestroy also requests a widget update.
                this.needUpdate = true;
                // "query" is the key the platform uses for the search text (SearchManager.QUERY).
                // An empty query makes LoadCity locate the device instead of searching by name.
                final String cityName = intent.getStringExtra("query");
                new LoadCity().execute(cityName);
            } else {
                Toast.makeText(this, R.string.error_offline, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Switches the widget to the named city and turns off automatic city. The city is looked up
     * off the main thread; then the city and the preference are saved, not deferred to onDestroy,
     * and the activity finishes.
     */
    private void searchAndSaveCity(final String name) {
        new AsyncTask<Void, Void, CityBean>() {
            @Override
            protected CityBean doInBackground(final Void... params) {
                return YahooService.getCity(name);
            }

            @Override
            protected void onPostExecute(final CityBean bean) {
                // This runs on the main thread; the found city's code becomes the widget's city
                // id.
                DetailsActivity.this.preference.setCityId(bean.getCode());
                DetailsActivity.this.preference.setAutoCity(false);
                DetailsActivity.this.providerManager.saveCity(bean);
                DetailsActivity.this.providerManager.savePreference(DetailsActivity.this.appWidgetId,
                        DetailsActivity.this.preference);
                // Finishing runs onDestroy, which saves the preference again and requests an
                // update when needUpdate is set.
                DetailsActivity.this.finish();
            }
        }.execute();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
     */
    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        Logger.info("menu item selected");
        switch (item.getItemId()) {
        // Refresh only raises the flag and closes the screen; onDestroy saves and starts the
        // update.
        case R.id.mi_refresh:
            this.needUpdate = true;
            this.finish();
            break;
        case R.id.mi_buy:
            // Shows the pro change log as HTML, with a single button that opens the app's store
            // page.
            final AlertDialog buyDialog = new AlertDialog.Builder(this).create();
            buyDialog.setTitle(R.string.pro_change_log);
            buyDialog.setMessage(Html.fromHtml(ProChangeLogger.getChangeLog()));
            buyDialog.setButton(this.getString(R.string.go_to_market), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    final Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri
                            .parse("market://details?id=com.ralnezo.android.meteowidgetpro"));
                    DetailsActivity.this.startActivity(i);
                }
            });
            buyDialog.show();
            break;
        case R.id.mi_changelog:
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.change_log);
            alertDialog.setMessage(Html.fromHtml(ChangeLogger.getChangeLog()));
            // The OK button only closes the dialog.
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    return;
                }
            });
            alertDialog.show();
            break;
        case R.id.mi_report:
            // The issue form receives the widget id under the "appWidgetId" extra.
            final Intent i = new Intent(this, IssueFormActivity.class);
            i.putExtra("appWidgetId", this.appWidgetId);
            this.startActivity(i);
            break;
        case R.id.mi_share:
            FlurryWrapper.onEvent(FLURRY_EVENT_SHARE);
            // Subject and body are built from the texts on screen, not from stored data. The body
            // is HTML with the city in bold, the current weekday, date and 24-hour time, the
            // condition and temperature, and a link to the widget page.
            final String subject = this.getString(R.string.weather_for_value, this.actualCity.getText());
            final String text = String.format(
                    "<b>%s</b><br />%s<br />%s, %s<br /><br /><hr />by <a href=\"%s\">%s</a>",
                    this.actualCity.getText(),
                    DateFormat.format("EEEE, dd MMMM kk:mm", System.currentTimeMillis()),
                    this.actualText.getText(), this.actualTemp.getText(),
                    this.getString(R.string.url_widget), this.getString(R.string.app_name));
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The body goes in as the Spanned result of Html.fromHtml so receiving apps can keep
            // the formatting; the chooser lets the user pick the app.
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
            this.startActivity(Intent.createChooser(emailIntent, this
                    .getString(R.string.share)));
            break;
        default:
            // Items not handled here go to super and are not consumed.
            return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }

    /************ controllo del viewflipper things */
    public void onClick(final View v) {
        // Getting current view
        switch (v.getId()) {
        case R.id.btHome:
            // Home goes back one page only when the first page is not already showing.
            if (this.viewFlipper.getDisplayedChild() > 0) {
                Logger.debug("show previous");
                this.viewFlipper.setInAnimation(AnimationHelper.inFromLeftAnimation());
                this.viewFlipper.setOutAnimation(AnimationHelper.outToRightAnimation());
                this.viewFlipper.showPrevious();
            }
            break;
        case R.id.btAroundme:
            // The nearby page needs the network; when offline a toast is shown and the page does
            // not change.
            if (!Utils.isOnLine()) {
                Toast.makeText(this, R.string.error_offline, Toast.LENGTH_SHORT).show();
                break;
            }
            // only if we are not in the last view
            if (this.viewFlipper.getDisplayedChild() != (this.viewFlipper.getChildCount() - 1)) {
                Logger.debug("show next");
                this.viewFlipper.setInAnimation(AnimationHelper.inFromRightAnimation());
                this.viewFlipper.setOutAnimation(AnimationHelper.outToLeftAnimation());
                this.viewFlipper.showNext();

                // Nearby locations are fetched only when the list has no adapter or an empty one,
                // so going back and forth does not load them again.
                if ((this.lvNearbyCities.getAdapter() == null)
                        || this.lvNearbyCities.getAdapter().isEmpty()) {
                    new LoadNearbyLocations().execute(this.preference.getCityId());
                }
            }
            break;
        case R.id.btSetting:
            Logger.debug("Clicked on settings");
            // The settings popup is anchored to the clicked settings button.
            final BetterPopupWindow window = new BetterPopupWindow(v);
            final View root = this.getLayoutInflater().inflate(R.layout.popup_settings, null);
            final Button btDone = (Button) root.findViewById(R.id.btDone);
            final CheckBox cbAutoCity = (CheckBox) root.findViewById(R.id.cbAuto);
            final CheckBox cbUnit = (CheckBox) root.findViewById(R.id.cbUnit);
            // Done closes the popup, and when a checkbox has changed it also finishes the activity
            // so onDestroy saves and updates.
            btDone.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    window.dismiss();
                    if (DetailsActivity.this.needUpdate) {
                        DetailsActivity.this.finish();
                    }
                }
            });
            // The boxes are set before the listeners are attached, so loading the current values
            // does not fire onCheckedChanged or set needUpdate.
            cbAutoCity.setChecked(this.preference.getAutoCity());
            cbUnit.setChecked(this.preference.getUnit());
            cbAutoCity.setOnCheckedChangeListener(this);
            cbUnit.setOnCheckedChangeListener(this);
            // set the inflated view to the popup window
            window.setContentView(root);
            // showDropDown
            window.showLikePopDownMenu();
            break;
        case R.id.btSearch:
            this.onSearchRequested();
            break;
        }

    }

    /************** end controllo del viewflipper things */

    /**
     * Controllo checkbox
     * 
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton,
     *      boolean)
     */
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        Logger.debug("Checked change");
        // Any change requests an update, so onDestroy saves the preference.
        this.needUpdate = true;
        // Only the two settings checkboxes use this listener, so any id other than cbAuto is taken
        // to be the unit box.
        if (buttonView.getId() == R.id.cbAuto) {
            Logger.debug("It is cbAuto");
            this.preference.setAutoCity(isChecked);
        } else {
            Logger.debug("It is cbUnit");
            this.preference.setUnit(isChecked);
        }
    }

    /**** menu contestuale *****/
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        Logger.debug("onContextItemSelected");
        // The menu info gives the position of the long-pressed row in the nearby list.
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        LocationForecast locFor;
        switch (item.getItemId()) {
        case R.id.mi_lookAt:
            Logger.info("Look at");
            locFor = (LocationForecast) this.lvNearbyCities.getAdapter().getItem(menuInfo.position);
            // searchAndSaveCity runs in the background, so the flag set on the next line is
            // already true when its task finishes the activity.
            this.searchAndSaveCity(locFor.getName());
            this.needUpdate = true;
            break;
        case R.id.mi_sendEmail:
            FlurryWrapper.onEvent(FLURRY_EVENT_SHARE);
            Logger.debug("Clicked on send email");
            locFor = (LocationForecast) this.lvNearbyCities.getAdapter().getItem(menuInfo.position);
            // The email intent is built from the chosen location and the current unit flag.
            final Intent sendEmailIntent = com.ralnezo.android.meteowidgetpro.utils.Utils.sendEmail(
                    this.getResources(), locFor, this.preference.getUnit());
            this.startActivity(sendEmailIntent);
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Task to load the nearby location
     * 
     */
    private class LoadNearbyLocations extends AsyncTask<Long, Void, List<LocationForecast>> {

        /**
         * Each task instance has its own progress dialog, shown before loading and dismissed once
         * the list is set.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(DetailsActivity.this);

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setTitle(R.string.loading);
            this.progressDialog.setMessage(DetailsActivity.this.getString(R.string.loading_nearby_locations));
            this.progressDialog.show();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected List<LocationForecast> doInBackground(final Long... params) {
            // The parameter is a city id; the city is read from the provider and its nearby
            // forecasts are fetched, both off the main thread.
            final CityBean cityBean = DetailsActivity.this.providerManager.getCity(params[0]);
            return DetailsActivity.this.appManager.getLocationsForecast(cityBean);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPostExecute(Result)
         */
        @Override
        protected void onPostExecute(final List<LocationForecast> result) {
            super.onPostExecute(result);
            final LocationAdapter locationAdapter = new LocationAdapter(DetailsActivity.this, result,
                    DetailsActivity.this.preference.getUnit());
            // The adapter is set before the dialog is dismissed, so the list is filled when the
            // dialog disappears.
            DetailsActivity.this.lvNearbyCities.setAdapter(locationAdapter);
            this.progressDialog.dismiss();
        }

    }

    /**
     * Task that load the city by name / geolocalization
     * 
     */
    private class LoadCity extends AsyncTask<String, Void, String[]> {

        /**
         * The dialog cannot be cancelled and shows no progress amount; it stays until
         * onPostExecute.
         */
        private final ProgressDialog loadDialog = new ProgressDialog(DetailsActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.loadDialog.setCancelable(false);
            this.loadDialog.setIndeterminate(true);
            this.loadDialog.setMessage(DetailsActivity.this.getApplicationContext().getString(
                    R.string.loading_city));
            this.loadDialog.show();
        }

        @Override
        protected String[] doInBackground(final String... params) {
            List<CityBean> geoCities = new ArrayList<CityBean>();
            final List<String> names = new ArrayList<String>();

            // An empty name means "where am I": the IP lookup is tried first, the location manager
            // only when it returns null, and at most one city is added.
            if (TextUtils.isEmpty(params[0])) {// search by geocoded
                // geolocalization
                CityBean geoCity = YahooService.getFromIp();
                if (geoCity == null) {
                    geoCity = YahooService.getFromLocationManager();
                }
                if (geoCity != null) {
                    geoCities.add(geoCity);
                }
            } else {// search by name
                // A name search may return many cities or null; null leaves the result empty.
                geoCities = YahooService.getCities(params[0]);
            }
            if (geoCities != null) {
                for (final CityBean city : geoCities) {
                    names.add(city.getNameCountry());
                }
            }
            // Only display names are returned, and nothing found gives an empty array; the chosen
            // name is looked up again by searchAndSaveCity.
            return names.toArray(new String[0]);
        }

        @Override
        protected void onPostExecute(final String[] result) {
            // The dialog is dismissed only if it is still showing.
            if (this.loadDialog.isShowing()) {
                this.loadDialog.dismiss();
            }
            // An empty result closes the dialog and leaves everything unchanged, with no message.
            if ((result != null) && (result.length > 0)) {
                // A single match is saved at once; several matches are offered in a pick list, and
                // the picked name goes through the same save path.
                if (result.length == 1) {
                    // if only one use it
                    DetailsActivity.this.searchAndSaveCity(result[0]);
                } else {
                    // show a dialog
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            DetailsActivity.this);
                    builder.setTitle(R.string.pick_a_city);
                    builder.setItems(result, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int item) {
                            DetailsActivity.this.searchAndSaveCity(result[item]);
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }
}
