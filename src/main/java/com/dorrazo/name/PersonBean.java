/*
 * Holds one card's values as strings, each with its own setter and no getter, so this class only
 * collects data. Every field stays null until its setter runs.
 */
package com.dorrazo.name;

/**
 * The person read from an ID card, handed to the page as JSON
 * (current.getPersonInfoByBluetooth); headImg is the photo as base64.
 */
public class PersonBean {
    private String name;
    private String sex;
    private String nation;
    private String birthday;
    private String address;
    private String idCard;
    private String police;
    private String startDate;
    private String endDate;
    /**
     * headImg can be far longer than the other fields, because it holds a whole image as text.
     */
    private String headImg;
    /**
     * idCardCode is set separately from idCard; neither setter fills in the other.
     */
    private String idCardCode;

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setPolice(String police) {
        this.police = police;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setIdCardCode(String idCardCode) {
        this.idCardCode = idCardCode;
    }
}
