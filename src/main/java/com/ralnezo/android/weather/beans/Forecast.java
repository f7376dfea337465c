/*
 * Holds the weather values for one widget and one moment as a plain mutable bean that Java
 * serialization can write whole. Every field defaults to zero, false or null until set, so a fresh
 * instance reads as widget 0, date 0 and a 0 to 0 range. widgetId ties the values to the app
 * widget they belong to, and actual separates current conditions from a day's outlook.
 */
package com.ralnezo.android.weather.beans;

import java.io.Serializable;

/**
 * The weather of one day for a widget, or the current weather when actual. Temperatures are in
 * Celsius, the date in milliseconds.
 */
public class Forecast implements Serializable {
    /**
     * Kept fixed, so a stream written before fields were added or removed still reads back; any
     * added field then comes back with its default value (0, false or null).
     */
    private static final long serialVersionUID = 1L;

    private int widgetId;
    /**
     * True for the current conditions, false for one day of the outlook.
     */
    private boolean actual;
    /**
     * Milliseconds, as the class comment states; 0 until set.
     */
    private long date;
    private int code;
    private int high;
    private int low;
    private int humidity;
    private int windSpeed;
    private String windDir;
    private int pressure;
    private int visibility;
    private double rainMM;
    private int cloudCover;
    private String iconUrl;

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public boolean isActual() {
        return actual;
    }

    public void setActual(boolean actual) {
        this.actual = actual;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getWindDir() {
        return windDir;
    }

    public void setWindDir(String windDir) {
        this.windDir = windDir;
    }

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public double getRainMM() {
        return rainMM;
    }

    public void setRainMM(double rainMM) {
        this.rainMM = rainMM;
    }

    public int getCloudCover() {
        return cloudCover;
    }

    public void setCloudCover(int cloudCover) {
        this.cloudCover = cloudCover;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public String toString() {
        // Includes only the identifying fields, the temperature range and the icon; humidity,
        // wind, pressure, visibility, rain and cloud cover are left out of log lines.
        return String.format("widget %d, actual %s, date %d, code %d, high %d, low %d, icon %s", widgetId,
                actual, date, code, high, low, iconUrl);
    }
}
