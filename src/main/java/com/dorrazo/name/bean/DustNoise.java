/*
 * Holds one dust and noise reading: particle values, a sound level, time strings, and ids for a
 * spray and a capture along with the capture's image URL.
 */
package com.dorrazo.name.bean;

public class DustNoise {
    private String dustCaptureId;
    /**
     * Readings are primitive floats, so an absent value reads as 0 rather than null.
     */
    private float pm10;
    private float pm2p5;
    private float db;
    /**
     * Times are kept as raw strings; no format is parsed or checked here.
     */
    private String now;
    private String time;
    /**
     * The ids are plain strings, and nothing here links them to other records.
     */
    private String sprayId;
    private String responseTime;
    private String captureUrl;

    public float getDb() {
        return db;
    }

    public void setDb(float db) {
        this.db = db;
    }

    public String getNow() {
        return now;
    }

    public void setNow(String now) {
        this.now = now;
    }

    public float getPm10() {
        return pm10;
    }

    public void setPm10(float pm10) {
        this.pm10 = pm10;
    }

    public float getPm2p5() {
        return pm2p5;
    }

    public void setPm2p5(float pm2p5) {
        this.pm2p5 = pm2p5;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public String getSprayId() {
        return sprayId;
    }

    public void setSprayId(String sprayId) {
        this.sprayId = sprayId;
    }

    public String getDustCaptureId() {
        return dustCaptureId;
    }

    public void setDustCaptureId(String dustCaptureId) {
        this.dustCaptureId = dustCaptureId;
    }

    public String getCaptureUrl() {
        return captureUrl;
    }

    public void setCaptureUrl(String captureUrl) {
        this.captureUrl = captureUrl;
    }
}
