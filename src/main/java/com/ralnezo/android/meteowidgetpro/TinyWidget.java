/*
 * Builds the remote view for the small widget from the WidgetInfoBean stored for a widget id. It
 * shows temperature, city, condition text and icon, with no refresh time. Tapping the body or the
 * icon opens DetailsActivity for that widget. When no info is stored, the shared offline view is
 * returned. Its simple name is passed on enable and disable so the base class toggles this
 * component.
 */
package com.ralnezo.android.meteowidgetpro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ralnezo.android.meteowidgetpro.bean.WidgetInfoBean;
import com.ralnezo.android.meteowidgetpro.provider.AppManager;
import com.ralnezo.android.meteowidgetpro.provider.ForecastProvider;
import com.ralnezo.android.utils.Logger;
import com.pellara.android.widget.chetempofa.R;

public class TinyWidget extends MeteoAppWidgetProvider {
    
    @Override
    public void onEnabled(Context context) {
		super.onEnabled(context, "TinyWidget");
    }

    @Override
    public void onDisabled(Context context) {
    	super.onDisabled(context, "TinyWidget");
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
    		rv = new RemoteViews(context.getPackageName(), R.layout.tiny_widget_layout);
    		
    		Logger.debug("Build update for appWidgetId %d", widgetInfoBean.getAppWidgetId());
			rv.setTextViewText(R.id.tvDegree, widgetInfoBean.getUnit());
    		rv.setTextViewText(R.id.tvCityName, widgetInfoBean.getCity());
    		rv.setTextViewText(R.id.tvCondition, context.getString(widgetInfoBean.getTextId()));
    		rv.setImageViewResource(R.id.jpgview, widgetInfoBean.getImageId());

    		// Create an intent for widget click
    		Intent configIntent = new Intent(context, DetailsActivity.class);
    		// The widget id in the data URI makes each widget's PendingIntent distinct. With the
    		// same URI, request code 0 and FLAG_UPDATE_CURRENT, all widgets would share one
    		// intent.
    		Uri appWidgetUri = ContentUris.withAppendedId(ForecastProvider.Forecasts.CONTENT_URI, widgetInfoBean.getAppWidgetId());
    		configIntent.setData(appWidgetUri);
    		configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
    		
    		// Create a pending intent
    		PendingIntent configurePendingIntent = PendingIntent.getActivity(
    				context, 0, configIntent,
    				PendingIntent.FLAG_UPDATE_CURRENT);
    		rv.setOnClickPendingIntent(R.id.llMain, configurePendingIntent);
    		rv.setOnClickPendingIntent(R.id.jpgview, configurePendingIntent);
		} else {
			Logger.error("WidgetInfoBean si null! Show offline");
			rv = getOfflineView(context);
		}
    	return rv;
    }
}
