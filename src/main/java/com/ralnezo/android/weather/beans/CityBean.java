package com.ralnezo.android.weather.beans;

import java.io.Serializable;

/**
 * A place: its code (the places service's id), name, country and coordinates. Two beans with the
 * same code are the same place.
 */
public class CityBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private long code;
    private String name;
    private String country;
    private String countrySym;
    private int zipCode;
    private Double latitude;
    private Double longitude;
    private Double distance;

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountrySym() {
        return countrySym;
    }

    public void setCountrySym(String countrySym) {
        this.countrySym = countrySym;
    }

    public int getZipCode() {
        return zipCode;
    }

    public void setZipCode(int zipCode) {
        this.zipCode = zipCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Distance in km from the place a nearby search started at.
     */
    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    /**
     * "name, country", the form a search by name finds the place again with.
     */
    public String getNameCountry() {
        return String.format("%s, %s", name, country);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CityBean && ((CityBean) other).code == code;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(code).hashCode();
    }

    @Override
    public String toString() {
        return String.format("%s (%s), code = %d, zipcode = %d, lat = %s, lon = %s", getNameCountry(),
                countrySym, code, zipCode, latitude, longitude);
    }
}
