package com.dorrazo.name.video;

/**
 * An area of the area list (area/leading): its code and name.
 */
public class AreaBean {
    /**
     * Kept as text; a record without it leaves it null.
     */
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
