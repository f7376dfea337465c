/*
 * Builds the remote view for the medium widget from the WidgetInfoBean that AppManager returns for
 * a widget id. It shows temperature, city, condition text and icon, and the last refresh time as
 * hh:mm. Tapping the body or the icon opens DetailsActivity with a forecast URI that carries the
 * widget id. When no info is stored for the id, the shared offline view from
 * MeteoAppWidgetProvider is returned instead. Enable and disable pass this receiver's simple name
 * so the base class can toggle the component.
 */
package com.ralnezo.android.meteowidgetpro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.ralnezo.android.meteowidgetpro.bean.WidgetInfoBean;
import com.ralnezo.android.meteowidgetpro.provider.AppManager;
import com.ralnezo.android.meteowidgetpro.provider.ForecastProvider;
import com.ralnezo.android.utils.Logger;
import com.pellara.android.widget.chetempofa.R;

public class MedWidget extends MeteoAppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
		super.onEnabled(context, "MedWidget");
    }

    @Override
    public void onDisabled(Context context) {
		super.onDisabled(context, "MedWidget");
    }
    
    /**
     * UpdateService calls this from its worker thread for ids whose provider is this class. It
     * returns either the filled layout or the offline layout, never null.
     */
    public static RemoteViews buildUpdate(Context context, int appWidgetId) {
    	RemoteViews rv;
    	
    	AppManager appManager = new AppManager(context);    	
    	WidgetInfoBean widgetInfoBean = appManager.getWidgetInfo(appWidgetId);
		if (widgetInfoBean != null) {
    		rv = new RemoteViews(context.getPackageName(), R.layout.med_widget_layout);
    		
    		Logger.debug("Build update for appWidgetId %d", widgetInfoBean.getAppWidgetId());
			rv.setTextViewText(R.id.tvDegree, widgetInfoBean.getUnit());
    		rv.setTextViewText(R.id.tvCityName, widgetInfoBean.getCity());
    		rv.setTextViewText(R.id.tvCondition, context.getString(widgetInfoBean.getTextId()));
    		rv.setImageViewResource(R.id.jpgview, widgetInfoBean.getImageId());

    		// Time.set with a millisecond value converts the last refresh into local hour and
    		// minute fields.
    		Time currentTime = new Time();
    		currentTime.set(widgetInfoBean.getLastRefresh());
    		String hourString;
    		// Hours and minutes are zero-padded by hand: 9:05 gives "09" and "05", while 14:30
    		// stays "14" and "30".
    		if (currentTime.hour < 10)
    			hourString = "0" + currentTime.hour;
    		else
    			hourString = String.valueOf(currentTime.hour);
    		rv.setTextViewText(R.id.tvDate, context.getString(R.string.update_time_value, hourString, 
    				(currentTime.minute < 10 ? "0" + currentTime.minute : String.valueOf(currentTime.minute))));
    		
    		// Create an intent for widget click
    		Intent configIntent = new Intent(context, DetailsActivity.class);
    		// Keying the data URI by widget id keeps each widget's PendingIntent distinct. With a
    		// shared URI, request code 0 and FLAG_UPDATE_CURRENT, every widget would get the same
    		// one.
    		Uri appWidgetUri = ContentUris.withAppendedId(ForecastProvider.Forecasts.CONTENT_URI, widgetInfoBean.getAppWidgetId());
    		configIntent.setData(appWidgetUri);
    		configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
    		
    		// Create a pending intent
    		PendingIntent configurePendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    		rv.setOnClickPendingIntent(R.id.llMain, configurePendingIntent);
    		rv.setOnClickPendingIntent(R.id.jpgview, configurePendingIntent);
		} else {
			Logger.error("WidgetInfoBean si null! Show offline");
			rv = getOfflineView(context);
		}
    	return rv;
    }
}
