package com.ralnezo.android.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * The application: keeps its context for the static helpers and reads what the manifest says of
 * the app.
 */
public class AGApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The manifest's versionName, or null when the package can't be read.
     */
    public static String getApplicationVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Unable to read the version", e);
            return null;
        }
    }

    /**
     * The application's meta-data value under key, or null when it is missing or of another type.
     */
    public static <T> T getValueFromManifest(String key, Class<T> type) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return type.isInstance(value) ? type.cast(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Unable to read the manifest", e);
            return null;
        }
    }

    /**
     * Logging is on for a debuggable build.
     */
    public static boolean isLogEnabled() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getPhoneInfo() {
        return String.format("%s %s (%s), Android %s, SDK %d", Build.MANUFACTURER, Build.MODEL,
                Build.PRODUCT, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }
}
