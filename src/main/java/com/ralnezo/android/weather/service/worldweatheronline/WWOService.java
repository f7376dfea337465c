/*
 * Fetches weather forecasts and nearby place names over HTTP GET and turns the JSON replies into
 * Forecast and CityBean lists. Both public loaders build a parameter map and pass it to doRequest,
 * then read fields from the parsed object. doRequest returns null when offline or when the
 * response has no body. Exceptions thrown while requesting or parsing are logged and swallowed, so
 * callers get whatever was built before the failure.
 */
package com.ralnezo.android.weather.service.worldweatheronline;

import android.text.TextUtils;

import com.ralnezo.android.utils.Logger;
import com.ralnezo.android.utils.Utils;
import com.ralnezo.android.weather.beans.CityBean;
import com.ralnezo.android.weather.beans.Forecast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WWOService {

	private static final String URL_WEATHER = "http://free.worldweatheronline.com/feed/weather.ashx";

	private static final String API_KEY = "YOUR_WWO_API_KEY";

	private static final String NEARBY_LOCATIONS_API_URL = "http://ws.geonames.org/findNearbyPlaceNameJSON";

	/**
	 * Server request
	 */
	private static JSONObject doRequest(String urlRequest, Map<String, String> params) throws ClientProtocolException,
			JSONException, IOException {
		// The offline check returns null without touching the network, and both loaders treat null
		// as no data.
		if (!Utils.isOnLine()) {
			return null;
		}
		String paramStr = "";
		List<String> chiavi = new ArrayList<String>(params.keySet());
		// Each pair ends with "&", so the query string always has a trailing ampersand, and key
		// order follows HashMap iteration. For example {q=45,9} gives "q=45%2C9&".
		for (int i = 0; i < chiavi.size(); i++) {
			String chiave = chiavi.get(i);
			paramStr += chiave + "=";
			paramStr += URLEncoder.encode(params.get(chiave));
			paramStr += "&";
		}
		String url = urlRequest + "?" + paramStr;
		Logger.debug("Requesting url = %s", url);

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpGet geoRequest = new HttpGet(url);
			HttpResponse response = httpClient.execute(geoRequest);
			if (response.getEntity() != null) {
				StringBuilder sb = new StringBuilder();
				// Lines are joined without separators, which does not change parsing because line
				// breaks in JSON are only whitespace.
				BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				return new JSONObject(sb.toString());
			}
			return null;
		} finally {
			// Each call builds its own client, and the finally block shuts down its connection
			// manager on every path, including exceptions and the null return.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * The value of ipOrLatLon is sent unchanged as the q parameter. The returned list is never
	 * null. When current_condition is present, its entry comes first, flagged actual and dated
	 * now. One entry follows for each weather day. Each forecast is added to the list before its
	 * fields are set, so a parse exception partway through leaves that entry partly filled at the
	 * end of the list.
	 */
	public static List<Forecast> loadForecasts(String ipOrLatLon) {
		List<Forecast> forecasts = new ArrayList<Forecast>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("q", ipOrLatLon);
		params.put("format", "json");
		params.put("num_of_days", "4");
		params.put("key", API_KEY);
		try {
			JSONObject json = doRequest(URL_WEATHER, params);
			if (json != null) {
				JSONObject jsonData = json.getJSONObject("data");
				JSONArray jsonCurrent = jsonData.optJSONArray("current_condition");
				JSONArray jsonWeather = jsonData.optJSONArray("weather");
				if (jsonCurrent != null) {
					Logger.debug("Parsing actual json");
					// Only the first current_condition element is read. For this entry temp_C goes
					// into the high field and low is not set.
					JSONObject jsonEl = jsonCurrent.getJSONObject(0);
					Forecast forecast = new Forecast();
					forecasts.add(forecast);
					forecast.setActual(true);
					forecast.setDate(System.currentTimeMillis());
					forecast.setCloudCover(jsonEl.getInt("cloudcover"));
					forecast.setHumidity(jsonEl.getInt("humidity"));
					forecast.setCode(jsonEl.getInt("weatherCode"));
					forecast.setHigh(jsonEl.getInt("temp_C"));
					forecast.setPressure(jsonEl.getInt("pressure"));
					forecast.setRainMM(jsonEl.getDouble("precipMM"));
					forecast.setVisibility(jsonEl.getInt("visibility"));
					forecast.setWindDir(jsonEl.getString("winddir16Point"));
					forecast.setWindSpeed(jsonEl.getInt("windspeedKmph"));
					String completeIconUrl = jsonEl.getString("weatherIconUrl");
					int start = TextUtils.lastIndexOf(completeIconUrl, '/') + 1;
					int end = TextUtils.indexOf(completeIconUrl, ".png");
					String icon = TextUtils.substring(completeIconUrl, start, end);
					forecast.setIconUrl(icon);
					Logger.debug("Adding forecast: %s", forecast.toString());
				}
				if (jsonWeather != null) {
					Logger.debug("Parsing forecasts json");
					for (int i = 0; i < jsonWeather.length(); i++) {
						JSONObject jsonEl = jsonWeather.getJSONObject(i);
						Logger.debug("Parsing json = " + jsonEl);
						Forecast forecast = new Forecast();
						forecasts.add(forecast);
						forecast.setActual(false);
						String date = jsonEl.getString("date");
						// The date is parsed with the single yyyy-MM-dd pattern. A value that does
						// not match throws, and the outer catch ends parsing with the entries
						// collected so far.
						Date d = DateUtils.parseDate(date, new String[] { "yyyy-MM-dd", });
						forecast.setDate(d.getTime());
						forecast.setRainMM(jsonEl.getDouble("precipMM"));
						forecast.setCode(jsonEl.getInt("weatherCode"));
						forecast.setHigh(jsonEl.getInt("tempMaxC"));
						forecast.setLow(jsonEl.getInt("tempMinC"));
						forecast.setWindDir(jsonEl.getString("winddir16Point"));
						forecast.setWindSpeed(jsonEl.getInt("windspeedKmph"));
						String completeIconUrl = jsonEl.getString("weatherIconUrl");
						int start = TextUtils.lastIndexOf(completeIconUrl, '/') + 1;
						int end = TextUtils.indexOf(completeIconUrl, ".png");
						String icon = TextUtils.substring(completeIconUrl, start, end);
						forecast.setIconUrl(icon);
						Logger.debug("Adding forecast: %s", forecast.toString());
					}
				}
			}
		} catch (Exception e) {
			Logger.error("Exception while parsing weather", e);
		}
		return forecasts;
	}

	/**
	 * Uses a search radius of 100.
	 */
	public static List<CityBean> loadNearbyCities(Double latitude, Double longitude) {
		return loadNearbyCities(latitude, longitude, 100);
	}

	/**
	 * Returns null when offline, when the request throws, or when the reply has no geonames array.
	 * An empty array gives an empty list. latitude and longitude must be non-null because toString
	 * is called on them.
	 */
	public static List<CityBean> loadNearbyCities(Double latitude, Double longitude, int radius) {
		List<CityBean> locations = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("lat", latitude.toString());
		params.put("lng", longitude.toString());
		params.put("radius", String.valueOf(radius));
		try {
			JSONObject json = doRequest(NEARBY_LOCATIONS_API_URL, params);
			if (json != null) {
				JSONArray jsonGeonames = json.optJSONArray("geonames");
				if (jsonGeonames != null) {
					locations = new ArrayList<CityBean>();
					for (int i = 0; i < jsonGeonames.length(); i++) {
						JSONObject jsonEl = jsonGeonames.getJSONObject(i);
						CityBean bean = new CityBean();
						locations.add(bean);
						bean.setCode(jsonEl.getLong("geonameId"));
						bean.setCountry(jsonEl.getString("countryName"));
						bean.setCountrySym(jsonEl.getString("countryCode"));
						bean.setName(jsonEl.getString("name"));
						bean.setLatitude(jsonEl.getDouble("lat"));
						bean.setLongitude(jsonEl.getDouble("lng"));
						bean.setDistance(jsonEl.getDouble("distance"));
					}
				}
			}
		} catch (Exception e) {
			Logger.error("Exception while parsing weather", e);
		}
		return locations;
	}
}
