/*
 * Fixed once built: all five values come in through the constructor and only getters follow.
 * Coordinates and time are kept as strings, so callers must parse them, and the constructor
 * accepts null for any of them.
 */
package com.dorrazo.name.bean;

/**
 * A located position as SharedPreferencesUtil keeps it.
 */
public class LocationInfo {
    private String latitude;
    private String longitude;
    private String time;
    private String address;
    private String poi;

    public LocationInfo(String latitude, String longitude, String time, String address, String poi) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.address = address;
        this.poi = poi;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public String getPoi() {
        return poi;
    }
}
