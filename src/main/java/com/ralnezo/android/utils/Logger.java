package com.ralnezo.android.utils;

import android.util.Log;

/**
 * Logs through android.util.Log under one tag. Debug and info lines are written only when
 * AGApplication.isLogEnabled(); errors always. Arguments, when given, fill the message as
 * String.format does.
 */
public class Logger {

    private static final String TAG = "WeatherWidget";

    private Logger() {
    }

    public static void debug(String message, Object... args) {
        if (AGApplication.isLogEnabled()) {
            Log.d(TAG, format(message, args));
        }
    }

    public static void info(String message, Object... args) {
        if (AGApplication.isLogEnabled()) {
            Log.i(TAG, format(message, args));
        }
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }
}
