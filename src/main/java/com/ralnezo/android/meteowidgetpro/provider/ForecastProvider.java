package com.ralnezo.android.meteowidgetpro.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ralnezo.android.utils.Logger;

public class ForecastProvider extends ContentProvider {
    private static final String AUTHORITY = "com.example.android.widget.chetempofa.ForecastProvider";
    private static final int INCOMING_PREFERENCE_COLLECTION = 100;
    private static final int INCOMING_PREFERENCE_ITEM = 101;
    private static final int INCOMING_WIDGET_FORECAST_COLLECTION = 200;
    private static final int INCOMING_CITY_COLLECTION = 300;
    private static final int INCOMING_CITY_ITEM = 301;
    private static final String PREFERENCES_TABLE_NAME = "preferences";
    private static final String FORECASTS_TABLE_NAME = "forecasts";
    private static final String CITIES_TABLE_NAME = "cities";

    /**
     * Columns of the forecasts table.
     */
    public interface ForecastColumns {
        public static final String WIDGET_ID = "widgetId";
        public static final String DATE = "date";
        public static final String CODE = "code";
        public static final String TEMP_HIGH = "high";
        public static final String TEMP_LOW = "low";
        public static final String ACTUAL = "actual";
        public static final String HUMIDITY = "humidity";
        public static final String WIND_SPEED = "windSpeed";
        public static final String WIND_DIR = "windDir";
        public static final String PRESSURE = "pressure";
        public static final String VISIBILITY = "visibility";
        public static final String CLOUD_COVER = "cloudCover";
        public static final String RAIN_MM = "rainMM";
    }

    public interface CityColumns {
        public static final String NAME = "name";
        public static final String CODE = "code";
        public static final String COUNTRY = "country";
        public static final String COUNTRY_SYM = "countrySym";
        public static final String ZIPCODE = "zipcode";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
    }

    /**
     * Columns of the preferences table.
     */
    public interface PreferenceColumns {
        public static final String AUTO_CITY = "autoCity";
        public static final String CITY_ID = "cityId";
        public static final String UNIT = "unit";
        public static final String LAST_REFRESH = "lastRefresh";
    }

    public static class Forecasts implements BaseColumns, ForecastColumns {
        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + FORECASTS_TABLE_NAME);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/forecast";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/forecast";
    }

    public static class Cities implements BaseColumns, CityColumns {
        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + CITIES_TABLE_NAME);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/cities";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/cities";
    }

    public static class Preferences implements BaseColumns, PreferenceColumns {
        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + PREFERENCES_TABLE_NAME);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/preference";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/preference";
    }

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, PREFERENCES_TABLE_NAME, INCOMING_PREFERENCE_COLLECTION);
        uriMatcher.addURI(AUTHORITY, PREFERENCES_TABLE_NAME + "/#", INCOMING_PREFERENCE_ITEM);
        uriMatcher.addURI(AUTHORITY, PREFERENCES_TABLE_NAME + "/#/" + FORECASTS_TABLE_NAME,
                INCOMING_WIDGET_FORECAST_COLLECTION);
        uriMatcher.addURI(AUTHORITY, CITIES_TABLE_NAME, INCOMING_CITY_COLLECTION);
        uriMatcher.addURI(AUTHORITY, CITIES_TABLE_NAME + "/#", INCOMING_CITY_ITEM);
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "weather.db";
        private static final int DB_VERSION = 11;

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + PREFERENCES_TABLE_NAME + " (" + Preferences._ID
                    + " INTEGER PRIMARY KEY," + Preferences.AUTO_CITY + " INTEGER,"
                    + Preferences.CITY_ID + " INTEGER," + Preferences.UNIT + " INTEGER,"
                    + Preferences.LAST_REFRESH + " INTEGER);");

            db.execSQL("CREATE TABLE " + FORECASTS_TABLE_NAME + " (" + Forecasts._ID
                    + " INTEGER PRIMARY KEY," + Forecasts.WIDGET_ID + " INTEGER,"
                    + Forecasts.DATE + " INTEGER," + Forecasts.CODE + " INTEGER,"
                    + Forecasts.TEMP_HIGH + " INTEGER," + Forecasts.TEMP_LOW + " INTEGER,"
                    + Forecasts.ACTUAL + " INTEGER," + Forecasts.HUMIDITY + " INTEGER,"
                    + Forecasts.WIND_SPEED + " INTEGER," + Forecasts.WIND_DIR + " TEXT,"
                    + Forecasts.PRESSURE + " INTEGER," + Forecasts.VISIBILITY + " INTEGER,"
                    + Forecasts.CLOUD_COVER + " INTEGER," + Forecasts.RAIN_MM + " REAL);");

            db.execSQL("CREATE TABLE " + CITIES_TABLE_NAME + " (" + Cities._ID
                    + " INTEGER PRIMARY KEY," + Cities.CODE + " INTEGER," + Cities.NAME + " TEXT,"
                    + Cities.COUNTRY + " TEXT," + Cities.COUNTRY_SYM + " TEXT," + Cities.ZIPCODE
                    + " INTEGER," + Cities.LATITUDE + " REAL," + Cities.LONGITUDE + " REAL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + PREFERENCES_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + FORECASTS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + CITIES_TABLE_NAME);
            onCreate(db);
        }
    }

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        Logger.debug("Create ContentProvider with AUTHORITY %s", AUTHORITY);
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Logger.debug("Load from provider with uri %s", uri.toString());

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case INCOMING_PREFERENCE_COLLECTION:
                qb.setTables(PREFERENCES_TABLE_NAME);
                break;
            case INCOMING_PREFERENCE_ITEM:
                qb.setTables(PREFERENCES_TABLE_NAME);
                qb.appendWhere(Preferences._ID + "=" + uri.getPathSegments().get(1));
                break;
            case INCOMING_WIDGET_FORECAST_COLLECTION:
                qb.setTables(FORECASTS_TABLE_NAME);
                qb.appendWhere(Forecasts.WIDGET_ID + "=" + uri.getPathSegments().get(1));
                break;
            case INCOMING_CITY_ITEM:
                qb.setTables(CITIES_TABLE_NAME);
                qb.appendWhere(Cities.CODE + "=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new UnsupportedOperationException();
        }

        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case INCOMING_PREFERENCE_COLLECTION:
                return Preferences.CONTENT_TYPE;
            case INCOMING_PREFERENCE_ITEM:
                return Preferences.CONTENT_ITEM_TYPE;
            case INCOMING_WIDGET_FORECAST_COLLECTION:
                return Forecasts.CONTENT_TYPE;
            case INCOMING_CITY_COLLECTION:
                return Cities.CONTENT_TYPE;
            case INCOMING_CITY_ITEM:
                return Cities.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Logger.debug("Insert to uri %s", uri.toString());
        Uri resultUri = null;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case INCOMING_PREFERENCE_COLLECTION:
                long rowId = db.insert(PREFERENCES_TABLE_NAME, Preferences._ID, values);
                resultUri = ContentUris.withAppendedId(Preferences.CONTENT_URI, rowId);
                break;
            case INCOMING_WIDGET_FORECAST_COLLECTION:
                rowId = db.insert(FORECASTS_TABLE_NAME, Forecasts.WIDGET_ID, values);
                resultUri = ContentUris.withAppendedId(Forecasts.CONTENT_URI, rowId);
                break;
            case INCOMING_CITY_COLLECTION:
                rowId = db.insert(CITIES_TABLE_NAME, Cities._ID, values);
                resultUri = ContentUris.withAppendedId(Cities.CONTENT_URI, rowId);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return resultUri;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.debug("Delete from uri %s", uri.toString());
        int count = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case INCOMING_PREFERENCE_COLLECTION:
                count = db.delete(PREFERENCES_TABLE_NAME, selection, selectionArgs);
                break;
            case INCOMING_PREFERENCE_ITEM:
                String appWidgetId = uri.getPathSegments().get(1);
                selection = Preferences._ID
                        + "="
                        + appWidgetId
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                count = db.delete(PREFERENCES_TABLE_NAME, selection, selectionArgs);
                count += db.delete(FORECASTS_TABLE_NAME, Forecasts.WIDGET_ID + "=" + appWidgetId,
                        null);
                break;
            case INCOMING_WIDGET_FORECAST_COLLECTION:
                // only the forecasts of the widget that the uri names
                count = db.delete(FORECASTS_TABLE_NAME,
                        DatabaseUtils.concatenateWhere(selection, Forecasts.WIDGET_ID + " = ?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) }));
                break;
            case INCOMING_CITY_COLLECTION:
                count = db.delete(CITIES_TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        Logger.debug("Update to uri %s", uri.toString());
        int count = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case INCOMING_PREFERENCE_ITEM:
                String appWidgetId = uri.getPathSegments().get(1);
                selection = Preferences._ID
                        + "="
                        + appWidgetId
                        + (TextUtils.isEmpty(selection) ? "" : (" AND " + selection));
                count = db.update(PREFERENCES_TABLE_NAME, values, selection, selectionArgs);
                break;
            case INCOMING_WIDGET_FORECAST_COLLECTION:
                count = db.update(FORECASTS_TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return count;
    }

}
