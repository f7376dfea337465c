/*
 * Collects what one app widget displays into a mutable holder, keyed by appWidgetId. The values
 * are set one at a time and read back unchanged. Temperature, humidity and wind are ints, while
 * the city and unit text are Strings that stay null until set. The class imposes no checks or
 * conversions, so callers must fill a bean fully before anything draws from it.
 */
package com.ralnezo.android.meteowidgetpro.bean;

/**
 * What a widget shows: its city, the temperature text in the chosen unit, the condition's text and
 * icon resources, and the time of the last refresh.
 */
public class WidgetInfoBean {

    private int appWidgetId;
    private String city;
    private String unit;
    private int high;
    private int humidity;
    private int windSpeed;
    private int imageId;
    private int textId;
    /**
     * Boxed, so a new bean holds null here, and unboxing it into a long before setLastRefresh has
     * run throws NullPointerException.
     */
    private Long lastRefresh;

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getTextId() {
        return textId;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }

    public Long getLastRefresh() {
        return lastRefresh;
    }

    public void setLastRefresh(Long lastRefresh) {
        this.lastRefresh = lastRefresh;
    }
}
