package com.dorrazo.name;

/**
 * The position handed to the page as JSON (setLocation({lat,lng})).
 */
public class WebLocationBean {
    /**
     * The field names give the JSON keys lat and lng the page reads.
     */
    private double lat;
    private double lng;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
