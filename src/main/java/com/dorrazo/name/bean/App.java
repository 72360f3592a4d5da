/*
 * Carries one version record: the fields the server answers plus two the app fills in itself. Each
 * field has a plain getter and setter with no checks, so ints and longs start at 0 and strings at
 * null until set.
 */
package com.dorrazo.name.bean;

/**
 * The latest app version as the server answers it, plus the download id and time kept locally.
 */
public class App {
    private int state;
    private int versionCode;
    private String version;
    /**
     * md5 and url are stored exactly as given; nothing here checks their format.
     */
    private String md5;
    private String description;
    private String url;
    /**
     * Both long fields start at 0, and their setters accept any value.
     */
    private long downloadId;
    private long downloadTime;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }
}
