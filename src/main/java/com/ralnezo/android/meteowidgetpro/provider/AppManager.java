package com.ralnezo.android.meteowidgetpro.provider;

import android.content.Context;

import com.ralnezo.android.meteowidgetpro.bean.LocationForecast;
import com.ralnezo.android.meteowidgetpro.bean.PreferenceBean;
import com.ralnezo.android.meteowidgetpro.bean.WidgetInfoBean;
import com.ralnezo.android.utils.Logger;
import com.ralnezo.android.utils.Utils;
import com.ralnezo.android.weather.beans.CityBean;
import com.ralnezo.android.weather.beans.Forecast;
import com.ralnezo.android.weather.service.worldweatheronline.WWOService;
import com.ralnezo.android.weather.service.yahoo.YahooService;
import com.pellara.android.widget.chetempofa.R;

import java.util.ArrayList;
import java.util.List;

public class AppManager {
    private Context context;
    private ProviderManager providerManager;

    public AppManager(Context context) {
        super();
        this.context = context;
        this.providerManager = new ProviderManager(context.getContentResolver());
    }

    private synchronized Forecast loadForecasts(int appWidgetId) {
        PreferenceBean pref = providerManager.getPreference(appWidgetId);
        Forecast actual = null;

        if (Utils.isOnLine()) {
            pref.setLastRefresh(System.currentTimeMillis());
            // user is online, load forecasts from net
            // 0. if autoCity :
            // 0.1 get city from the location manager
            // 0.2 if city is null get it from the ip address
            // 0.3 save the city
            // 1. if city, load forecast
            // 2. save forecasts
            CityBean geoCity = null;
            if (pref.getAutoCity()) {
                geoCity = YahooService.getFromLocationManager();
                if (geoCity == null) {
                    Logger.error("LocationManager error -> no city, try to fetch from ip address");
                    geoCity = YahooService.getFromIp();
                }
                if (geoCity != null) {
                    // save location and update preference
                    pref.setCityId(geoCity.getCode());
                    providerManager.saveCity(geoCity);
                }
            } else {
                geoCity = providerManager.getCity(pref.getCityId());
            }
            providerManager.savePreference(appWidgetId, pref);

            if (geoCity != null) {
                Logger.debug("Load forecasts for city " + geoCity);
                String latlon = geoCity.getLatitude() + "," + geoCity.getLongitude();
                List<Forecast> forecasts = WWOService.loadForecasts(latlon);
                // 2. save forecasts in provider and pass back actual forecast
                if (forecasts.size() > 0) {
                    // forecasts are correctly loaded, delete current references
                    Logger.debug("Delete all forecasts for %d, before load new", appWidgetId);
                    providerManager.removeAllForecasts(appWidgetId);
                    // insert new forecast
                    for (Forecast forecast : forecasts) {
                        if (forecast.isActual()) {
                            actual = forecast;
                        }
                        forecast.setWidgetId(appWidgetId);
                        providerManager.saveForecast(appWidgetId, forecast);
                    }
                }
            } else {
                Logger.debug("No city founded");
            }
        } else {
            Logger.debug("User is offline, load forecasts from provider");
        }
        return actual;
    }

    public synchronized List<LocationForecast> getLocationsForecast(CityBean cityBean) {
        List<LocationForecast> locFor = new ArrayList<LocationForecast>();
        List<CityBean> locations = WWOService.loadNearbyCities(cityBean.getLatitude(),
                cityBean.getLongitude());
        if (locations != null) {
            for (CityBean geoCity : locations) {
                String latlon = geoCity.getLatitude() + "," + geoCity.getLongitude();
                List<Forecast> forecasts = WWOService.loadForecasts(latlon);
                for (Forecast f : forecasts) {
                    if (f.isActual()) {
                        LocationForecast loc = new LocationForecast();
                        loc.setName(geoCity.getNameCountry());
                        loc.setDistance(geoCity.getDistance());
                        loc.setForecast(f);
                        locFor.add(loc);
                        break;
                    }
                }
            }
        }
        return locFor;
    }

    public synchronized Forecast getActualForecast(int appWidgetId) {
        Logger.debug("Getting actual forecasts (offline mode) for appWidgetId %d", appWidgetId);
        Forecast actual = null;
        List<Forecast> forecasts = providerManager.getForecasts(appWidgetId,
                ForecastProvider.Forecasts.ACTUAL + " = ?", new String[] {
                    Integer.toString(1)
                });
        if (forecasts != null && forecasts.size() == 1) {
            actual = forecasts.get(0);
            Logger.debug("Return actual forecast: " + actual.toString());
        } else {
            Logger.error("No forecasts");
        }
        return actual;
    }

    public synchronized List<Forecast> getNextForecasts(int appWidgetId) {
        Logger.debug("Getting next forecasts (offline mode) for appWidgetId %d", appWidgetId);
        List<Forecast> forecasts = providerManager.getForecasts(appWidgetId,
                ForecastProvider.Forecasts.ACTUAL + " = ?", new String[] {
                    Integer.toString(0)
                });
        return forecasts;
    }

    public synchronized WidgetInfoBean getWidgetInfo(int appWidgetId) {
        WidgetInfoBean info = null;
        loadForecasts(appWidgetId);
        Forecast forecast = getActualForecast(appWidgetId);
        PreferenceBean pref = providerManager.getPreference(appWidgetId);
        CityBean city = providerManager.getCity(pref.getCityId());
        Logger.debug("Loaded city = " + city);
        if (forecast != null) {
            info = new WidgetInfoBean();
            info.setAppWidgetId(appWidgetId);
            info.setCity(city.getNameCountry());

            int unit = 0;
            int unitValue = 0;
            if (pref.getUnit()) {
                // farenheit
                unit = R.string.temperature_far_value;
                unitValue = Utils.toFahrenheit(forecast.getHigh());
            } else {
                // celsius
                unit = R.string.temperature_celsius_value;
                unitValue = forecast.getHigh();
            }
            info.setUnit(context.getString(unit, unitValue));
            info.setHigh(forecast.getHigh());
            info.setHumidity(forecast.getHumidity());
            info.setWindSpeed(forecast.getWindSpeed());
            info.setImageId(ForecastUtils.getBitmap(forecast.getCode(), true));
            info.setTextId(ForecastUtils.getText(forecast.getCode()));
            info.setWindSpeed(forecast.getWindSpeed());
            info.setLastRefresh(pref.getLastRefresh());
        }
        return info;
    }
}
