/*
 * Refreshes home-screen widgets from a shared queue of widget ids. Receivers enqueue ids with
 * requestUpdate and then start the service, and an UPDATE_ALL start also enqueues every TinyWidget
 * and MedWidget id. Each start spawns a worker thread that drains the queue, builds each view
 * through the matching widget class and pushes it to AppWidgetManager. The worker then sets a
 * wakeup alarm for the next UPDATE_ALL after REFRESH_INTERVAL and stops the service.
 */
package com.ralnezo.android.meteowidgetpro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ralnezo.android.meteowidgetpro.utils.FlurryWrapper;
import com.ralnezo.android.utils.AGApplication;
import com.ralnezo.android.utils.Logger;
import com.ralnezo.android.utils.Utils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UpdateService extends Service implements Runnable {
	public static String UPDATE_ALL = "com.example.android.widget.chetempofa.UPDATE_ALL";
	/**
	 * On a test device with logging enabled, 1000*60*5 = 300000 ms (5 minutes); otherwise 3600000
	 * ms (1 hour). NetworkStateReceiver throttles on the same value.
	 */
	public static Long REFRESH_INTERVAL = (Utils.isTestDevice() && AGApplication.isLogEnabled()) ? 1000 * 60 * 5L : 1000 * 60 * 60L; // 1 hour
	/**
	 * Static so receivers can queue ids before the service runs. Duplicates are kept and simply
	 * cause repeated updates. Receivers and every worker thread share it, so it is a concurrent queue.
	 */
	private static Queue<Integer> sAppWidgetIds = new ConcurrentLinkedQueue<Integer>();

	/**
	 * Only enqueues, so the caller must then start the service for the ids to be processed.
	 */
	public static void requestUpdate(int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			Logger.debug("Register for updates, appWidgetId = %d", appWidgetId);
			sAppWidgetIds.add(appWidgetId);
		}
	}

	private int getNextUpdate() {
		// Returns INVALID_APPWIDGET_ID for an empty queue; run() skips that value.
		Integer appWidgetId = sAppWidgetIds.poll();
		return (appWidgetId == null ? AppWidgetManager.INVALID_APPWIDGET_ID : appWidgetId);
	}

	/**
	 * Checked before each poll, but another worker may drain the queue in between, so
	 * getNextUpdate can still return the invalid id.
	 */
	private boolean hasMoreUpdates() {
		return !sAppWidgetIds.isEmpty();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Logger.debug("onStart");
		
		FlurryWrapper.onStartSession(this);
		
		// A null intent is tolerated, and then only ids already in the queue are processed.
		if (intent != null && TextUtils.equals(UPDATE_ALL, intent.getAction())) {
			Logger.debug("Update all!");
			AppWidgetManager aWidgetManager = AppWidgetManager.getInstance(this);
            int[] tinyWidgetIds = aWidgetManager.getAppWidgetIds(new ComponentName(this, TinyWidget.class));
            int[] medWidgetIds = aWidgetManager.getAppWidgetIds(new ComponentName(this, MedWidget.class));
            // Tiny ids come first, then medium ones: with 2 tiny and 1 medium, global holds [t0,
            // t1, m0].
            int size = tinyWidgetIds.length + medWidgetIds.length;
            int[] global = new int[size];
            System.arraycopy(tinyWidgetIds, 0, global, 0, tinyWidgetIds.length);
            System.arraycopy(medWidgetIds, 0, global, tinyWidgetIds.length, medWidgetIds.length);
            
            UpdateService.requestUpdate(global);
		}

		// Each start gets a new thread, so several workers can drain the shared queue at once, and
		// the concurrent queue hands each polled id to one of them.
		new Thread(this).start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		FlurryWrapper.onEndSession();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void run() {
		Logger.debug("Start thread for updating widget");

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
		while (hasMoreUpdates()) {
			RemoteViews rv = null;
			int appWidgetId = getNextUpdate();
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetId);
				
				// The provider class name picks the builder, and an id that matches neither class
				// leaves rv null.
				if (info != null && TextUtils.equals(TinyWidget.class.getName(), info.provider.getClassName())) {
					Logger.debug("Fouded TinyWidget");
					rv = TinyWidget.buildUpdate(this, appWidgetId);
				} else if (info != null && TextUtils.equals(MedWidget.class.getName(), info.provider.getClassName())) {
					Logger.debug("Fouded MedWidget");
					rv = MedWidget.buildUpdate(this, appWidgetId);
				} else {
					Logger.error("Display errors window");
				}
				
				// rv is null here when the id matched no known provider.
				widgetManager.updateAppWidget(appWidgetId, rv);
				Logger.debug("Widget " + appWidgetId + " updated");
			}
		}

	    Intent updateIntent = new Intent(UPDATE_ALL);
	    updateIntent.setClass(this, UpdateService.class);
	    // The same request code, action and class produce the same PendingIntent each time, so
	    // setting the alarm replaces any pending one rather than adding another.
	    PendingIntent updatePendingIntent = PendingIntent.getService(this, 0, updateIntent, 0);
	    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	    alarmManager.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + REFRESH_INTERVAL), updatePendingIntent );

		Logger.debug("Service stopped");
		// Each worker stops the service once its loop ends, and stopSelf without an id stops it
		// regardless of later starts.
		stopSelf();
	}
}
