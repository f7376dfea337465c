package com.ralnezo.android.meteowidgetpro.bean;

import java.io.Serializable;

public class PreferenceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private Boolean autoCity;
    private Long cityId;
    private Boolean unit;
    private Long lastRefresh;

    public Boolean getAutoCity() {
        return autoCity;
    }

    public void setAutoCity(Boolean autoCity) {
        this.autoCity = autoCity;
    }

    public Boolean getUnit() {
        return unit;
    }

    public void setUnit(Boolean unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        return String.format("AutoCity = %s, City = %d, Unit = %s", autoCity,
                cityId, unit);
    }

    public Long getLastRefresh() {
        return lastRefresh;
    }

    public void setLastRefresh(Long lastRefresh) {
        this.lastRefresh = lastRefresh;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

}
