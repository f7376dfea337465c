package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the analytics SDK, which no served package offers with these calls: it takes the
 * calls the app makes and sends nothing anywhere.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onEvent(String eventId) {
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
    }

    public static void onPageView() {
    }

    public static void onError(String errorId, String message, String errorClass) {
    }
}
