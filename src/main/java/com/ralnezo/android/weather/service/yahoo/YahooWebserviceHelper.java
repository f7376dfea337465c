/*
 * Sends YQL queries to the public endpoint and maps the JSON "place" results to CityBean objects.
 * manageGeoRequest calls doRequest, which builds the query string from the map, runs a GET and
 * parses the body. It then accepts both shapes of "place": an array for several results or a
 * single object for one. A null list means offline, no body or no results object, while an empty
 * list means a results object with no place.
 */
package com.ralnezo.android.weather.service.yahoo;

import com.ralnezo.android.utils.Logger;
import com.ralnezo.android.utils.Utils;
import com.ralnezo.android.weather.beans.CityBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YahooWebserviceHelper {

	private static final String YQL_BASE_URL = "http://query.yahooapis.com/v1/public/yql";

	/**
	 * Server request
	 */
	private static JSONObject doRequest(Map<String, String> params) throws ClientProtocolException, JSONException,
			IOException {
		if (!Utils.isOnLine()) {
			return null;
		}
		String paramStr = "";
		List<String> chiavi = new ArrayList<String>(params.keySet());
		// Each pair is followed by "&", with values URL-encoded and keys in HashMap iteration
		// order.
		for (int i = 0; i < chiavi.size(); i++) {
			String chiave = chiavi.get(i);
			paramStr += chiave + "=";
			paramStr += URLEncoder.encode(params.get(chiave));
			paramStr += "&";
		}

		String url = YQL_BASE_URL + "?" + paramStr;
		Logger.debug("Requesting url = %s", url);
		// Each call creates a client with default settings, and the finally block shuts its
		// connection manager down.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet geoRequest = new HttpGet(url);
			HttpResponse response = httpClient.execute(geoRequest);
			if (response.getEntity() != null) {
				StringBuilder sb = new StringBuilder();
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
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static List<CityBean> manageGeoRequest(Map<String, String> params) throws Exception {
		List<CityBean> places = null;
		JSONObject json = doRequest(params);
		if (json != null) {
			// getJSONObject throws when "query" is missing, and the exception propagates to the
			// caller. A missing "results" only yields null.
			JSONObject resultsQuery = json.getJSONObject("query").optJSONObject("results");
			if (resultsQuery != null) {
				places = new ArrayList<CityBean>();
				if (resultsQuery.optJSONArray("place") != null) {
					Logger.debug("Array of places");
					// The set drops places that CityBean's equals and hashCode treat as equal. The
					// sort that follows gives a fixed order by name, because set iteration order
					// is unspecified.
					Set<CityBean> set = new HashSet<CityBean>();
					JSONArray array = resultsQuery.optJSONArray("place");
					for (int i = 0; i < array.length(); i++) {
						CityBean city = new CityBean();
						JSONObject place = array.getJSONObject(i);
						// centroid and country are required, and getJSONObject throws if either is
						// missing, which aborts the whole request. The opt getters fall back to 0,
						// "" or NaN.
						JSONObject centroid = place.getJSONObject("centroid");
						JSONObject country = place.getJSONObject("country");
						city.setCode(place.optLong("woeid"));
						city.setName(place.optString("name"));
						city.setCountry(country.optString("content"));
						city.setCountrySym(country.optString("code"));
						city.setLatitude(centroid.optDouble("latitude"));
						city.setLongitude(centroid.optDouble("longitude"));
						// optInt converts a numeric string such as "20900" to 20900 and gives 0
						// when the value cannot be read as a number.
						city.setZipCode(place.optInt("postal"));
						set.add(city);
					}
					places.addAll(set);
					Collections.sort(places, new Comparator<CityBean>() {

						@Override
						public int compare(CityBean object1, CityBean object2) {
							// String.compareTo makes this ordering case-sensitive.
							return object1.getName().compareTo(object2.getName());
						}
					});
				} else if (resultsQuery.optJSONObject("place") != null) {
					Logger.debug("Single place");
					CityBean city = new CityBean();
					JSONObject place = resultsQuery.getJSONObject("place");
					JSONObject centroid = place.getJSONObject("centroid");
					JSONObject country = place.getJSONObject("country");
					city.setCode(place.optLong("woeid"));
					city.setName(place.optString("name"));
					city.setCountry(country.optString("content"));
					city.setCountrySym(country.optString("code"));
					city.setLatitude(centroid.optDouble("latitude"));
					city.setLongitude(centroid.optDouble("longitude"));
					city.setZipCode(place.optInt("postal"));
					Logger.debug("Adding single place " + city.toString());
					places.add(city);
				}
			}
		}
		return places;
	}
}
