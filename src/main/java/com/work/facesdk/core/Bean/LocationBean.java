/*
 * Holds a position as two strings; nothing here checks range or format.
 */
package com.work.facesdk.core.Bean;

/**
 * 经纬度. Both stay null until set (no location known).
 */
public class LocationBean {

    /**
     * Text, like PostValidateModel's latitude and longitude, so values copy across unchanged.
     */
    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
