package com.ralnezo.android.meteowidgetpro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.widget.RemoteViews;

import com.ralnezo.android.meteowidgetpro.provider.ForecastProvider;
import com.ralnezo.android.meteowidgetpro.provider.SearchProvider;
import com.ralnezo.android.utils.Logger;
import com.pellara.android.widget.chetempofa.R;

/**
 * Shared base for the widget sizes. It switches the receiver component on and off, clears stored
 * data, and routes update broadcasts to UpdateService.
 */
public abstract class MeteoAppWidgetProvider extends AppWidgetProvider {
	public void onEnabled(Context context, String receiverName) {
		super.onEnabled(context);
		
		Logger.debug("onEnabled");
		
	    PackageManager pm = context.getPackageManager(); 
	    // The class name is built as "." + receiverName, for example ".TinyWidget".
	    pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), "." + receiverName), 
	          PackageManager.COMPONENT_ENABLED_STATE_ENABLED,   
	          PackageManager.DONT_KILL_APP); 
	}
	
	/**
	 * Runs when the last widget of this provider is removed.
	 */
	public void onDisabled(Context context, String receiverName) {
		super.onDisabled(context);
		
		Logger.debug("onDisabled");
		
		PackageManager pm = context.getPackageManager(); 
	    pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), "." + receiverName), 
	    		PackageManager.COMPONENT_ENABLED_STATE_DISABLED,   
	    		PackageManager.DONT_KILL_APP);
	    
	    ContentResolver contentResolver = context.getContentResolver();
	    // Once no widget of any size is left, deletes on the whole preferences URI with no
	    // selection; then clears recent search suggestions.
	    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    if (appWidgetManager.getAppWidgetIds(new ComponentName(context, TinyWidget.class)).length
	    		+ appWidgetManager.getAppWidgetIds(new ComponentName(context, MedWidget.class)).length == 0) {
	    	contentResolver.delete(ForecastProvider.Preferences.CONTENT_URI, null, null);
	    }
	    
	    SearchRecentSuggestions searchSuggestions = new SearchRecentSuggestions(
	    		context,
	            SearchProvider.AUTHORITY, SearchProvider.MODE);
	    searchSuggestions.clearHistory();
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		
		Logger.debug("onDeleted");
		
		ContentResolver contentResolver = context.getContentResolver();
		// Removes the stored preference row of each deleted widget by its id.
		for (int appWidgetId : appWidgetIds){
			Logger.debug(String.format("Delete preferences for appWidgetId %s", appWidgetId));
			Uri deletePreferenceUri = ContentUris.withAppendedId(
					ForecastProvider.Preferences.CONTENT_URI, appWidgetId);
			contentResolver.delete(deletePreferenceUri, null, null);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		Logger.debug("onUpdate");
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// super still dispatches the standard widget callbacks. The code below also queues an
		// update for any widget ids carried by the intent, except those of deleted widgets.
		super.onReceive(context, intent);
		
		Logger.debug("onReceive");
		
		// try to update the widgets if the intent has any extra
		int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		// Accepts either the id array or a single id. With INVALID_APPWIDGET_ID as the default, a
		// missing extra queues nothing.
		if (appWidgetIds == null) {
			// try to obtain a single appWidgetId for this intent if no array was specified
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				appWidgetIds = new int[] { appWidgetId };
			}
		}
		
		// Ids are queued in the static queue before the service starts, so its worker thread finds
		// them.
		if (appWidgetIds != null && appWidgetIds.length > 0
				&& !AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
			// request an update for these IDs
			UpdateService.requestUpdate(appWidgetIds);
			
			// start the service to handle the current update requests
			context.startService(new Intent(context, UpdateService.class));
		} else {
			Logger.debug("No appWidgetIds for updates");
		}
	}
	
	/**
	 * Fallback view. Tapping it starts UpdateService with UPDATE_ALL to refresh every widget.
	 */
	protected static RemoteViews getOfflineView(Context context) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.offline_state_tiny_widget_layout);
		Intent configIntent = new Intent(UpdateService.UPDATE_ALL);
		configIntent.setClass(context, UpdateService.class);
		PendingIntent configurePendingIntent = PendingIntent.getService(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.llOffline, configurePendingIntent);
		return rv;
	}
}
