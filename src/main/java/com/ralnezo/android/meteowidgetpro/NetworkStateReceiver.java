/*
 * On each network change, starts an update-all run of UpdateService when online, at most once per
 * REFRESH_INTERVAL, tracked in a static timestamp.
 */
package com.ralnezo.android.meteowidgetpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnezo.android.utils.Logger;
import com.ralnezo.android.utils.Utils;

public class NetworkStateReceiver extends BroadcastReceiver {

	/**
	 * Zero means no run yet in this process, and being static, it resets when the process
	 * restarts.
	 */
	private static long LAST_RUN = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isOnLine = Utils.isOnLine();
		Logger.debug("Detected network state change, is user online? " + isOnLine);

		// With a one-hour interval, a reconnect 40 minutes after the last run does nothing, and
		// one at 61 minutes triggers a run.
		if (isOnLine && (LAST_RUN == 0 || LAST_RUN < (System.currentTimeMillis() - UpdateService.REFRESH_INTERVAL))) {
			LAST_RUN = System.currentTimeMillis();
			
			Intent i = new Intent(UpdateService.UPDATE_ALL);
			i.setClass(context, UpdateService.class);
			context.startService(i);
		}
	}

}
