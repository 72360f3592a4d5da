/*
 * A mutable record of one project. Each field has a plain getter and setter with no checks, so
 * every value is null until set. Every value is a string, dates and coordinates included, so
 * sorting or arithmetic needs parsing by the caller. The region is kept as code-and-name pairs at
 * three levels.
 */
package com.dorrazo.name.bean;

/**
 * The current project as SharedPreferencesUtil keeps it.
 */
public class Project {
    /**
     * id is a String, so two projects are compared with equals, not ==.
     */
    private String id;
    private String name;
    private String address;
    /**
     * Province, city and zone each keep a code and a name side by side; setting one never updates
     * the other.
     */
    private String provinceCode;
    private String provinceName;
    private String cityCode;
    private String cityName;
    private String zoneCode;
    private String zoneName;
    /**
     * Dates are kept as text in whatever format they arrive; nothing here parses or compares them.
     */
    private String startDate;
    private String completeDate;
    /**
     * Coordinates are strings, so an empty or malformed value is kept as it is.
     */
    private String latitude;
    private String longitude;
    private String buildUnit;
    /**
     * manager and managerPhone are set separately and can disagree or be left null.
     */
    private String manager;
    private String managerPhone;
    /**
     * username and password are stored and returned as plain strings, with no encoding in this
     * class.
     */
    private String username;
    private String password;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }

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

    public String getBuildUnit() {
        return buildUnit;
    }

    public void setBuildUnit(String buildUnit) {
        this.buildUnit = buildUnit;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getManagerPhone() {
        return managerPhone;
    }

    public void setManagerPhone(String managerPhone) {
        this.managerPhone = managerPhone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
