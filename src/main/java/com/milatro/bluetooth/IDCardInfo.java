/*
 * Holds the fields read from one identity card as a plain mutable bean. Each private field has a
 * getter and a setter that store and return the value unchanged, with no checks, conversion or
 * defaults, so every field stays null until it is set.
 */
package com.milatro.bluetooth;

import java.util.Date;

/**
 * One card as HSBlueApi.Read_Card gives it. Dates of issue and expiry read yyyy.MM.dd (or 长期);
 * certType is " " for a mainland card, "J" for Hong Kong, Macao and Taiwan, "I" for a foreigner's.
 */
public class IDCardInfo {
    private String peopleName;
    private String sex;
    private String people;
    /**
     * The birth date is the only date kept as a Date; issue and expiry dates stay as text in
     * startDate and endDate.
     */
    private Date birthDay;
    private String addr;
    private String IDCard;
    private String department;
    private String startDate;
    private String endDate;
    private String certType;
    /**
     * Raw card bytes kept next to the text fields. The setter keeps the caller's array and the
     * getter returns that same array, so a change made through either reference shows in this
     * object.
     */
    private byte[] wltdata;
    private String strChineseName;
    private String strNationCode;
    private String passCheckID;
    private String issuesNum;

    public String getPeopleName() {
        return peopleName;
    }

    public void setPeopleName(String peopleName) {
        this.peopleName = peopleName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getIDCard() {
        return IDCard;
    }

    /**
     * The number is stored exactly as given; no length, format or check-digit test happens here.
     */
    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getcertType() {
        return certType;
    }

    public void setcertType(String certType) {
        this.certType = certType;
    }

    public byte[] getwltdata() {
        return wltdata;
    }

    public void setwltdata(byte[] wltdata) {
        this.wltdata = wltdata;
    }

    public String getstrChineseName() {
        return strChineseName;
    }

    public void setstrChineseName(String strChineseName) {
        this.strChineseName = strChineseName;
    }

    public String getstrNationCode() {
        return strNationCode;
    }

    public void setstrNationCode(String strNationCode) {
        this.strNationCode = strNationCode;
    }

    public String getPassCheckID() {
        return passCheckID;
    }

    public void setPassCheckID(String passCheckID) {
        this.passCheckID = passCheckID;
    }

    public String getissuesNum() {
        return issuesNum;
    }

    public void setissuesNum(String issuesNum) {
        this.issuesNum = issuesNum;
    }
}
