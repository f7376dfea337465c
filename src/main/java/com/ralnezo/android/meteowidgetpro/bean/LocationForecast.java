/*
 * Bundles a place name, a distance and a Forecast into one mutable value. Each getter returns what
 * its setter last stored. The boxed distance stays null until it is set, so a caller that unboxes
 * it must set it first.
 */
package com.ralnezo.android.meteowidgetpro.bean;

import com.ralnezo.android.weather.beans.Forecast;

/**
 * A nearby place with its current weather and its distance in km.
 */
public class LocationForecast {

    private String name;
    private Double distance;
    private Forecast forecast;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Forecast getForecast() {
        return forecast;
    }

    public void setForecast(Forecast forecast) {
        this.forecast = forecast;
    }
}
