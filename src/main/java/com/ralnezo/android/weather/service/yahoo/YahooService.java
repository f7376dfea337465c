/*
 * Resolves a city to a CityBean through YQL queries, starting from a name, a postal code, an IP
 * address, a woeid or the device location. String lookups go through getCities, which picks a
 * query template from the shape of the input and hands the parameters to
 * YahooWebserviceHelper.manageGeoRequest. Location lookups reverse-geocode to a "locality, country
 * code" string and feed it back into getCity(String). Failures are logged and returned as null.
 */
package com.ralnezo.android.weather.service.yahoo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.ralnezo.android.utils.AGApplication;
import com.ralnezo.android.utils.Logger;
import com.ralnezo.android.utils.Utils;
import com.ralnezo.android.weather.beans.CityBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YahooService {

	public static final String YQL_SELECT_CITIES_BY_ZIPCODE = "use 'http://yql.vendor.example/yql/postalcode.xml' as codes; SELECT woeid, name, country, centroid, postal FROM geo.places WHERE text in (select postalCodes.placeName from codes where postalcode='%s') LIMIT 3";

	public static final String YQL_SELECT_CITY_BY_WOEID = "SELECT woeid, name, country, centroid, postal FROM geo.places WHERE woeid = %d";

	public static final String YQL_SELECT_CITY_BY_NAME = "SELECT woeid, name, country, centroid, postal FROM geo.places WHERE text = \"%s\" limit 5";

	public static final String YQL_SELECT_CITY_BY_IP = "use 'http://www.datatables.org/iplocation/ip.location.xml' as geoip; SELECT woeid, name, country, centroid, postal FROM geo.places WHERE text  in (select City from geoip where ip='%s')  limit 1";

	/**
	 * When the reply holds several places, the helper sorts them by name, so the first element is
	 * the alphabetically first match.
	 */
	public static CityBean getCity(String name) {
		CityBean geoCity = null;
		List<CityBean> geoCities = getCities(name);
		if (geoCities != null && geoCities.size() > 0) {
			Logger.info("Returning one city");
			geoCity = geoCities.get(0);
		} else {
			Logger.error("No GeoCities with name %s", name);
		}
		return geoCity;
	}

	public static CityBean getCity(Long woeid) {
		CityBean geoCity = null;
		String query = String.format(YQL_SELECT_CITY_BY_WOEID, woeid);
		Map<String, String> urlparams = new HashMap<String, String>();
		urlparams.put("q", query);
		// format=json is required because manageGeoRequest parses the reply as JSON.
		urlparams.put("format", "json");
		try {
			List<CityBean> cities = YahooWebserviceHelper.manageGeoRequest(urlparams);
			if (cities != null && cities.size() > 0) {
				geoCity = cities.get(0);
			}
		} catch (Exception e) {
			Logger.error("Unable to fetch cities", e);
		}
		return geoCity;
	}

	public static List<CityBean> getCities(String startPrefix) {
		List<CityBean> geoCities = null;

		String query = "";
		if (Utils.isAnIpAddress(startPrefix)) {
			query = String.format(YQL_SELECT_CITY_BY_IP, startPrefix);
		} else if (TextUtils.isDigitsOnly(startPrefix)) {
			query = String.format(YQL_SELECT_CITIES_BY_ZIPCODE, startPrefix);
		} else {
			// Drop double quotes so the name cannot close the quoted YQL literal
			query = String.format(YQL_SELECT_CITY_BY_NAME, startPrefix.replace("\"", ""));
		}
		Map<String, String> urlparams = new HashMap<String, String>();
		urlparams.put("q", query);
		urlparams.put("format", "json");
		try {
			geoCities = YahooWebserviceHelper.manageGeoRequest(urlparams);
		} catch (Exception e) {
			Logger.error("Unable to fetch cities", e);
		}
		return geoCities;
	}

	public static CityBean getFromLocationManager() {
		CityBean geoCity = null;
		try {
			Logger.debug("getFromLocationManager");
			Double latitude = null;
			Double longitude = null;
			if (!Utils.isEmulator()) {
				LocationManager locationManager = (LocationManager) AGApplication.getContext().getSystemService(
						Context.LOCATION_SERVICE);
				String[] serviceLocationProvider = new String[] { LocationManager.GPS_PROVIDER,
						LocationManager.NETWORK_PROVIDER };
				// GPS is tried before the network provider. The loop stops at the first provider
				// with a last known fix, so the error log runs only for providers that had none.
				for (String provider : serviceLocationProvider) {
					Location location = locationManager.getLastKnownLocation(provider);
					if (location != null) {
						Logger.debug("Location found with provider %s", provider);
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						break;
					}
					Logger.error("No location with provider %s", provider);
				}
				// If no provider had a fix, latitude and longitude stay null and getCity logs an
				// error and returns null.
				geoCity = getCity(latitude, longitude);
			} else {
				// On an emulator no provider is consulted, and the fixed name "Monza, IT" is
				// resolved instead.
				geoCity = getCity("Monza, IT");
				Logger.debug("Test city = " + geoCity);
			}
		} catch (Exception e) {
			Logger.error("Error while create mock request", e);
		}
		return geoCity;
	}

	public static CityBean getCity(Double latitude, Double longitude) throws IOException {
		if (latitude != null && longitude != null) {
			Geocoder geocoder = new Geocoder(AGApplication.getContext());
			// Asks for at most one address, builds a string such as "Monza, IT" from its locality
			// and country code, and resolves that string by name.
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Logger.debug("Addresses found");
				Address address = addresses.get(0);
				String cityCountry = String.format("%s, %s", address.getLocality(), address.getCountryCode());
				return getCity(cityCountry);
			} else {
				Logger.error("Not addresses");
			}
		} else {
			Logger.error("Not addresses");
		}
		return null;
	}

	public static CityBean getFromIp() {
		Logger.debug("Attempt to get city by ip address");
		CityBean geoCity = null;
		String ipaddress = Utils.getLocalIpAddress();
		Logger.debug("ipaddress = " + ipaddress);
		// TextUtils.isEmpty covers both null and "", and in either case the method returns null
		// without a request.
		if (!TextUtils.isEmpty(ipaddress)) {
			geoCity = getCity(ipaddress);
		}
		return geoCity;
	}
}
