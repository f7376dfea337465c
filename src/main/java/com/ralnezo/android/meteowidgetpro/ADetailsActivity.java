/*
 * Base activity for the forecast details screen, left abstract so a subclass supplies the button
 * click handling. onCreate picks a day or night theme, inflates the main layout, stores every
 * widget it needs in protected fields and sends the four header buttons to this activity's
 * onClick. It also appends an AdWhirl ad view to the footer. Subclasses call super.onCreate first
 * and then fill those fields with data. The two menu callbacks inflate the nearby-cities context
 * menu and the details options menu.
 */
package com.ralnezo.android.meteowidgetpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.adwhirl.AdWhirlLayout;
import com.ralnezo.android.meteowidgetpro.provider.ForecastUtils;
import com.ralnezo.android.utils.AGApplication;
import com.ralnezo.android.utils.Logger;
import com.pellara.android.widget.chetempofa.R;

abstract public class ADetailsActivity extends Activity implements View.OnClickListener {

    /**
     * Event name sent to FlurryWrapper whenever the user shares a forecast, from the options menu
     * or from the nearby-cities context menu.
     */
    protected final static String FLURRY_EVENT_SHARE = "Share";
    // widget style objects
    protected TextView tvTitle;
    protected Button btHome;
    protected Button btSettings;
    protected Button btAroundme;
    protected Button btSearch;
    protected ViewFlipper viewFlipper;
    // tvNextUpdate
    protected TextView tvNextUpdate;
    // top view
    protected ImageView actualImage;
    protected TextView actualText;
    protected TextView actualTemp;
    protected TextView actualCity;
    protected TextView humidity;
    protected TextView visibility;
    protected TextView rainMM;
    protected GridView gvForecasts;
    // bottom view
    protected ListView lvNearbyCities;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("create details view");
        // Both the window feature request and the theme must come before setContentView: Android
        // rejects a feature request after content is set, and the theme has to be in place before
        // the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(ForecastUtils.isDaytime() ? R.style.Theme_day : R.style.Theme_night);
        // The layout comes from the utils library's R class, while every view id below comes from
        // the app's own R class.
        setContentView(com.ralnezo.android.utils.R.layout.main);
        this.tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        // The title is the formatted app name resource with the running application version filled
        // in.
        this.tvTitle.setText(this.getString(R.string.app_name_vesion_value,
                AGApplication.getApplicationVersion()));


        this.tvNextUpdate = (TextView) this.findViewById(R.id.tvNextUpdate);

        this.actualImage = (ImageView) this.findViewById(R.id.actualImage);
        this.actualText = (TextView) this.findViewById(R.id.actualText);
        this.actualTemp = (TextView) this.findViewById(R.id.actualTemp);
        this.actualCity = (TextView) this.findViewById(R.id.actualCity);
        this.humidity = (TextView) this.findViewById(R.id.humidity);
        this.visibility = (TextView) this.findViewById(R.id.visibility);
        this.rainMM = (TextView) this.findViewById(R.id.rain_mm);
        this.gvForecasts = (GridView) this.findViewById(R.id.gvForecasts);
        this.viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
        this.lvNearbyCities = (ListView) this.findViewById(R.id.lvNearbyCities);

        // buttons
        this.btHome = (Button) this.findViewById(R.id.btHome);
        this.btSettings = (Button) this.findViewById(R.id.btSetting);
        this.btAroundme = (Button) this.findViewById(R.id.btAroundme);
        this.btSearch = (Button) this.findViewById(R.id.btSearch);
        // All four buttons share this activity as listener, so the subclass's onClick tells them
        // apart by view id.
        this.btHome.setOnClickListener(this);
        this.btSettings.setOnClickListener(this);
        this.btAroundme.setOnClickListener(this);
        this.btSearch.setOnClickListener(this);
        // end widget style object

        // add ads
        final LinearLayout layout = (LinearLayout) this.findViewById(R.id.footer);
        // The ad publisher id is read from the manifest under the key ADWHIRL_PUBLISHER_ID.
        final String ADWHIRL_PUBLISHER_ID = AGApplication.getValueFromManifest("ADWHIRL_PUBLISHER_ID", String.class);
        final AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, ADWHIRL_PUBLISHER_ID);
        // The ad view fills the footer's width and takes only the height it needs.
        final RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(adWhirlLayout, adWhirlLayoutParams);
        layout.invalidate();
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        // The same menu is inflated for every view registered for a context menu; the subclass
        // registers only the nearby-cities list.
        this.getMenuInflater().inflate(R.menu.menu_newarby_cities, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true lets the options menu be shown.
        this.getMenuInflater().inflate(R.menu.menu_details, menu);
        return true;
    }
}
