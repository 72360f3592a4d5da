/*
 * A mutable account record with a plain getter and setter per field. Strings start null,
 * needAttendance starts false and type starts 0 until set. A project id, name and address are
 * copied into the account as three separate strings.
 */
package com.dorrazo.name.bean;

/**
 * The logged-in account as SharedPreferencesUtil keeps it.
 */
public class User {
    private String uid;
    /**
     * token sits beside the profile fields; nothing in this class expires or checks it.
     */
    private String token;
    private String name;
    private String nickname;
    private String idCard;
    private String birthday;
    private String sex;
    private String photo;
    private String mobile;
    /**
     * The password is stored and returned as a plain string, with no encoding here.
     */
    private String password;
    /**
     * Defaults to false, so an account whose value was never set reads as not needing attendance.
     */
    private boolean needAttendance;
    /**
     * These three are separate copies; changing a Project object leaves them as they were.
     */
    private String projectId;
    private String projectName;
    private String projectAddress;
    /**
     * type is a bare int, and this class defines no constants for its values.
     */
    private int type;
    /**
     * fullPrivilege is kept as a string, not a boolean, so its value is read as text.
     */
    private String fullPrivilege;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getNeedAttendance() {
        return needAttendance;
    }

    public void setNeedAttendance(boolean needAttendance) {
        this.needAttendance = needAttendance;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectAddress() {
        return projectAddress;
    }

    public void setProjectAddress(String projectAddress) {
        this.projectAddress = projectAddress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFullPrivilege() {
        return fullPrivilege;
    }

    public void setFullPrivilege(String fullPrivilege) {
        this.fullPrivilege = fullPrivilege;
    }
}
