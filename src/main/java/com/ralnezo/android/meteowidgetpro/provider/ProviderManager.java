/*
 * Reads and writes widget data through a ContentResolver against ForecastProvider's URIs. These
 * cover a cities table, one preferences row per app widget keyed by its id, and that widget's
 * forecasts at the preferences row URI plus a forecasts path segment. Save methods copy bean
 * fields into ContentValues under column names that the read methods request again in their
 * projections, then map cursor columns back to beans by index. Every public method is synchronized
 * on the instance, so calls through one ProviderManager run one at a time. getPreference creates a
 * default row when none exists, and savePreference depends on that.
 */
package com.ralnezo.android.meteowidgetpro.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import com.ralnezo.android.meteowidgetpro.bean.PreferenceBean;
import com.ralnezo.android.utils.AGApplication;
import com.ralnezo.android.utils.Logger;
import com.ralnezo.android.weather.beans.CityBean;
import com.ralnezo.android.weather.beans.Forecast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProviderManager {
	/**
	 * Supplied once by the caller; all provider access in this class goes through it.
	 */
	private ContentResolver resolver;
	
	public ProviderManager(ContentResolver resolver) {
		this.resolver = resolver;
	}
	
	/**
	 * Deletes every forecast row under this widget's preferences URI with no selection, and
	 * returns the row count the provider reports.
	 */
	public synchronized int removeAllForecasts(int appWidgetId) {
		Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ForecastProvider.Preferences.CONTENT_URI, appWidgetId), "forecasts");
		return resolver.delete(uri, null, null);
	}
	
	/**
	 * Targets only the preferences row whose id is appWidgetId. The forecasts path is a separate
	 * URI, handled by removeAllForecasts.
	 */
	public synchronized int removeAllPreferences(int appWidgetId) {
		Uri uri = ContentUris.withAppendedId(ForecastProvider.Preferences.CONTENT_URI, appWidgetId);
		return resolver.delete(uri, null, null);
	}

	/**
	 * Uses no selection, so every row the provider exposes under the cities URI is removed,
	 * whichever widget uses it.
	 */
	public synchronized int removeAllCities() {
			return resolver.delete(ForecastProvider.Cities.CONTENT_URI, null, null);
	}
	

	/**
	 * First records the city's name-and-country string as a recent search suggestion, using
	 * SearchProvider's authority and mode. It then inserts the city row and returns the new row
	 * URI from the provider. The column names here must match the projection in getCity.
	 */
	public synchronized Uri saveCity(CityBean cityBean) {
		Logger.debug("Saving city name for search");
		SearchRecentSuggestions searchSuggestions = new SearchRecentSuggestions(AGApplication.getContext(), 
				SearchProvider.AUTHORITY, SearchProvider.MODE);
		searchSuggestions.saveRecentQuery(cityBean.getNameCountry(), null);
		Logger.debug("Saving city " + cityBean);
		ContentValues values = new ContentValues();
		values.put("code", cityBean.getCode());
		values.put("country", cityBean.getCountry());
		values.put("countrySym", cityBean.getCountrySym());
		values.put("latitude", cityBean.getLatitude());
		values.put("longitude", cityBean.getLongitude());
		values.put("name", cityBean.getName());
		values.put("zipcode", cityBean.getZipCode());
		return resolver.insert(ForecastProvider.Cities.CONTENT_URI, values);
	}
	
	/**
	 * Returns null when the cursor is null or the row is missing. The column indices below follow
	 * the projection order.
	 */
	public synchronized CityBean getCity(Long cityId) {
		CityBean bean = null;
		String[] projection = new String[] { "code", "country", "countrySym", "latitude", "longitude", "name", "zipcode" };
		// cityId is unboxed to long here, so a null id throws NullPointerException before any
		// query runs.
		Uri uri = ContentUris.withAppendedId(ForecastProvider.Cities.CONTENT_URI, cityId);
		Cursor cursor = resolver.query(uri, projection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			bean = new CityBean();
			cursor.moveToFirst();
			// Reads only the first row; code is read as a long and zipcode as an int.
			bean.setCode(cursor.getLong(0));
			bean.setCountry(cursor.getString(1));
			bean.setCountrySym(cursor.getString(2));
			bean.setLatitude(cursor.getDouble(3));
			bean.setLongitude(cursor.getDouble(4));
			bean.setName(cursor.getString(5));
			bean.setZipCode(cursor.getInt(6));
		}
		// Closed whether or not a row was found.
		if (cursor != null) {
			cursor.close();
		}
		return bean;
	}	

	/**
	 * The widgetId column comes from the bean, while the target URI uses the appWidgetId
	 * parameter. getForecasts later fills widgetId from its own parameter, not from this column.
	 */
	public synchronized Uri saveForecast(int appWidgetId, Forecast bean) {
		Logger.debug("Saving forecast " + bean);
		ContentValues values = new ContentValues();
		values.put("widgetId", bean.getWidgetId());
		values.put("actual", bean.isActual());
		values.put("code", bean.getCode());
		values.put("high", bean.getHigh());
		values.put("low", bean.getLow());
		values.put("humidity", bean.getHumidity());
		values.put("windSpeed", bean.getWindSpeed());
		values.put("windDir", bean.getWindDir());
		values.put("pressure", bean.getPressure());
		values.put("rainMM", bean.getRainMM());
		values.put("visibility", bean.getVisibility());
		values.put("cloudCover", bean.getCloudCover());
		values.put("date", bean.getDate());
		// This is the same nested URI that removeAllForecasts and getForecasts build, so rows
		// written here are the ones those calls delete and read.
		Uri forecastsUri = Uri.withAppendedPath(ContentUris.withAppendedId(ForecastProvider.Preferences.CONTENT_URI, appWidgetId), "forecasts");
		return resolver.insert(forecastsUri, values);
	}


	/**
	 * Returns null, not an empty list, when no rows match. Indices follow the projection order,
	 * which differs from the order written in saveForecast. Booleans are read as 1 for true.
	 */
	public synchronized List<Forecast> getForecasts(int appWidgetId, String where, String[] whereArgs) {
		Logger.debug("Getting forecasts (offline mode) for appWidgetId = %d", appWidgetId);
		List<Forecast> beans = null;
		String[] projection = new String[] { "actual", "code", "date", "high", "low", "humidity", "windSpeed", 
				"windDir", "pressure", "visibility", "rainMM", "cloudCover" };
		Uri forecastsUri = Uri.withAppendedPath(ContentUris.withAppendedId(ForecastProvider.Preferences.CONTENT_URI, appWidgetId), "forecasts");
		// where and whereArgs pass straight to the provider, so null for both selects every
		// forecast for the widget. The null sort order leaves row order to the provider.
		Cursor cursor = resolver.query(forecastsUri, projection, where, whereArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			beans = new ArrayList<Forecast>();
			cursor.moveToFirst();
			// Walks every row from the first. Each bean is added to the list before its fields are
			// set.
			while (!cursor.isAfterLast()) {
				Forecast bean = new Forecast();
				beans.add(bean);
				// widgetId is not in the projection; it comes from the parameter.
				bean.setWidgetId(appWidgetId);
				bean.setActual(cursor.getInt(0) == 1);
				bean.setCode(cursor.getInt(1));
				bean.setDate(cursor.getLong(2));
				bean.setHigh(cursor.getInt(3));
				bean.setLow(cursor.getInt(4));
				bean.setHumidity(cursor.getInt(5));
				bean.setWindSpeed(cursor.getInt(6));
				bean.setWindDir(cursor.getString(7));
				bean.setPressure(cursor.getInt(8));
				bean.setVisibility(cursor.getInt(9));
				bean.setRainMM(cursor.getDouble(10));
				bean.setCloudCover(cursor.getInt(11));
				cursor.moveToNext();
			}
			Logger.debug("Return %d forecasts", beans.size());
		}
		if (cursor != null) {
			cursor.close();
		}
		return beans;
	}

	/**
	 * Never returns null. When the query gives no cursor or no row, it inserts a default row with
	 * _id set to appWidgetId, autoCity true, unit false and lastRefresh set to now, then queries
	 * again. cityId is not part of the defaults.
	 */
	public synchronized PreferenceBean getPreference(int appWidgetId) {
		PreferenceBean bean = new PreferenceBean();
		Uri prefUri = ContentUris.withAppendedId(ForecastProvider.Preferences.CONTENT_URI, appWidgetId);
		String[] projection = new String[] { "autoCity", "cityId", "unit", "lastRefresh" };
		Cursor cursor = resolver.query(prefUri, projection, null, null, null);
		// The first cursor is closed here before it is replaced by the second query.
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			Logger.error("Preference doesn't exists in provider, create mocks");
			// Insert default preferences for this widget, then read them back
			ContentValues insertValues = new ContentValues();
			insertValues.put("_id", appWidgetId);
			insertValues.put("autoCity", true);
			insertValues.put("unit", false);
			insertValues.put("lastRefresh", Calendar.getInstance().getTimeInMillis());
			resolver.insert(ForecastProvider.Preferences.CONTENT_URI, insertValues);
			cursor = resolver.query(prefUri, projection, null, null, null);
		}
		// Reads columns in projection order: autoCity, cityId, unit, lastRefresh. The two booleans
		// count as true only when stored as 1.
		cursor.moveToFirst();
		bean.setAutoCity(cursor.getInt(0) == 1);
		bean.setCityId(cursor.getLong(1));
		bean.setUnit(cursor.getInt(2) == 1);
		bean.setLastRefresh(cursor.getLong(3));
		cursor.close();
		return bean;
	}

	
	/**
	 * Writes all four preference fields and returns the preferences row URI. getPreference runs
	 * first and inserts a default row if none exists, so the update then finds that row. For a new
	 * widget this means an insert followed by an update.
	 */
	public synchronized Uri savePreference(int appWidgetId, PreferenceBean bean) {
		ContentValues values = new ContentValues();
		values.put("autoCity", bean.getAutoCity());
		values.put("unit", bean.getUnit());
		values.put("cityId", bean.getCityId());
		values.put("lastRefresh", bean.getLastRefresh());
		PreferenceBean exist = getPreference(appWidgetId);
		Uri uri = null;
		if (exist != null) {
			uri = ContentUris.withAppendedId(ForecastProvider.Preferences.CONTENT_URI, appWidgetId);
			resolver.update(uri, values, null, null);
		}
		else {
			uri = resolver.insert(ForecastProvider.Preferences.CONTENT_URI, values);
		}
		return uri;
	}
}
