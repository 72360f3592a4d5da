/*
 * Holds provinces as a list, and cities and zones as lists of areas keyed by a string.
 */
package com.dorrazo.name.bean;

import java.util.List;
import java.util.Map;

public class AreaData {
    private List<Area> provinceList;
    /**
     * No key scheme is enforced here, and a missing key yields null from get.
     */
    private Map<String,List<Area>> cityMap;
    private Map<String,List<Area>> zoneMap;

    public Map<String, List<Area>> getCityMap() {
        return cityMap;
    }

    /**
     * The map is stored as given, without copying.
     */
    public void setCityMap(Map<String, List<Area>> cityMap) {
        this.cityMap = cityMap;
    }

    public List<Area> getProvinceList() {
        return provinceList;
    }

    public void setProvinceList(List<Area> provinceList) {
        this.provinceList = provinceList;
    }

    public Map<String, List<Area>> getZoneMap() {
        return zoneMap;
    }

    public void setZoneMap(Map<String, List<Area>> zoneMap) {
        this.zoneMap = zoneMap;
    }
}
