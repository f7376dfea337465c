package com.ralnezo.android.meteowidgetpro.utils;

import android.content.Context;

import com.ralnezo.android.utils.AGApplication;
import com.ralnezo.android.utils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Wrapper for Flurry.
 */
public class FlurryWrapper {

    /**
     * Prefix for event on test device.
     */
    private static final String TEST_DEVICE_PREFIX = "TEST_DEVICE: ";

    /**
     * Context kept from session start, used to end the session.
     */
    private static Context context;

    /**
     * Don't instantiate it.
     */
    private FlurryWrapper() {
    }

    /**
     * Forward on Flurry onStart method.
     * 
     * @param context context
     */
    public synchronized static void onStartSession(final Context context) {
        // The context is stored before the guard, even when no session starts, so onEndSession
        // later uses this same context.
        FlurryWrapper.context = context;
        // This guard is repeated in every method. A call reaches FlurryAgent only when
        // isEmulator() is false and isOnLine() is true; otherwise it is dropped without notice.
        // The other Utils is named in full because this package has its own Utils class.
        if (!com.ralnezo.android.utils.Utils.isEmulator()
                && com.ralnezo.android.utils.Utils.isOnLine()) {
            FlurryAgent.setLogEnabled(AGApplication.isLogEnabled());
            // The API key is read from the manifest entry FLURRY_API_KEY on every session start.
            String FLURRY_API_KEY = AGApplication.getValueFromManifest("FLURRY_API_KEY",
                    String.class);
            FlurryAgent.onStartSession(context, FLURRY_API_KEY);
        }
    }

    /**
     * Forward on Flurry onStop method.
     */
    public synchronized static void onEndSession() {
        // The guard is checked again here and not remembered from onStartSession, so a change in
        // online state between the two calls changes which of them reach Flurry.
        if (!com.ralnezo.android.utils.Utils.isEmulator()
                && com.ralnezo.android.utils.Utils.isOnLine()) {
            FlurryAgent.onEndSession(context);
        }
    }

    /**
     * Log generic event.
     * 
     * @param event event id
     */
    public synchronized static void onEvent(final String event) {
        if (!com.ralnezo.android.utils.Utils.isEmulator()
                && com.ralnezo.android.utils.Utils.isOnLine()) {

            // On a test device the id gets the prefix, so "refresh" is logged as "TEST_DEVICE:
            // refresh" and stays apart from real events.
            String eventId = com.ralnezo.android.utils.Utils.isTestDevice()
                    ? TEST_DEVICE_PREFIX + event : event;
            FlurryAgent.onEvent(eventId);
        }
    }

    /**
     * Log generic event with parameters. On a test device the event id is prefixed.
     * 
     * @param event event id
     * @param map map of parameters to log with event
     */
    public synchronized static void onEvent(final String event, final Map<String, String> map) {
        if (!com.ralnezo.android.utils.Utils.isEmulator()
                && com.ralnezo.android.utils.Utils.isOnLine()) {

            String eventId = com.ralnezo.android.utils.Utils.isTestDevice()
                    ? TEST_DEVICE_PREFIX + event : event;
            Logger.debug("Fire event %s on Flurry", eventId);
            FlurryAgent.onEvent(eventId, map);
        }
    }

    /**
     * Log page view.
     */
    public synchronized static void onPageView() {
        if (!com.ralnezo.android.utils.Utils.isEmulator()
                && com.ralnezo.android.utils.Utils.isOnLine()) {
            FlurryAgent.onPageView();
        }
    }

    /**
     * Log errors.
     * 
     * @param errorId error identifier
     * @param message error message
     * @param errorClass error class
     */
    public synchronized static void onError(final String errorId, final String message,
            final String errorClass) {

        if (!com.ralnezo.android.utils.Utils.isEmulator()
                && com.ralnezo.android.utils.Utils.isOnLine()) {
            FlurryAgent.onError(errorId, message, errorClass);
        }
    }

}
