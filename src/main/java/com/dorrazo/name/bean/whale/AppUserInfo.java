/*
 * Plain mutable holder for a user's identity, contact, project, area and status values plus two
 * collections of WhaleUpmsPermission, with no logic beyond field access. Each setter stores its
 * argument as given and each getter returns the stored value or reference directly, so any Set or
 * Map passed in stays shared with the caller. Unset reference fields stay null and the int and
 * long fields stay zero, so callers must tell an unset value from a real zero themselves.
 */
package com.dorrazo.name.bean.whale;

import java.util.Map;
import java.util.Set;

/**
 * The user the page hands over (jsCall.videoInspectionList), as SharedPreferencesUtil keeps it.
 */
public class AppUserInfo {
    /**
     * Zero until setWhaleUserId is called, since a long field cannot be null.
     */
    private long whaleUserId;
    private String whaleToken;
    private String puId;
    private String token;
    private String username;
    private String mobile;
    private int type;
    private String businessPath;
    private String projectId;
    private String projectName;
    private String projectStartDate;
    private String projectEndDate;
    private String name;
    private String nickname;
    private String photo;
    private String code;
    private String pwCode;
    /**
     * Kept apart from status; both stay 0 until set, and this class gives neither value a meaning.
     */
    private int currentStatus;
    private int status;
    private String administrativeAreaCode;
    private String areaCode;
    /**
     * Write-only here: setCookie stores it, but no getter returns it.
     */
    private String cookie;
    /**
     * WhaleUpmsPermission has no equals or hashCode of its own, so this Set treats two permissions
     * as the same only when they are the same object.
     */
    private Set<WhaleUpmsPermission> upmsPermissions;
    /**
     * Maps a String key to its own permission set; the same identity rule for duplicates applies
     * inside each set.
     */
    private Map<String, Set<WhaleUpmsPermission>> upmsProjectPermissions;

    public long getWhaleUserId() {
        return whaleUserId;
    }

    public void setWhaleUserId(long whaleUserId) {
        this.whaleUserId = whaleUserId;
    }

    public String getWhaleToken() {
        return whaleToken;
    }

    public void setWhaleToken(String whaleToken) {
        this.whaleToken = whaleToken;
    }

    public String getPuId() {
        return puId;
    }

    public void setPuId(String puId) {
        this.puId = puId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBusinessPath() {
        return businessPath;
    }

    public void setBusinessPath(String businessPath) {
        this.businessPath = businessPath;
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

    public String getProjectStartDate() {
        return projectStartDate;
    }

    public void setProjectStartDate(String projectStartDate) {
        this.projectStartDate = projectStartDate;
    }

    public String getProjectEndDate() {
        return projectEndDate;
    }

    public void setProjectEndDate(String projectEndDate) {
        this.projectEndDate = projectEndDate;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPwCode() {
        return pwCode;
    }

    public void setPwCode(String pwCode) {
        this.pwCode = pwCode;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAdministrativeAreaCode() {
        return administrativeAreaCode;
    }

    public void setAdministrativeAreaCode(String administrativeAreaCode) {
        this.administrativeAreaCode = administrativeAreaCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Returns the stored set itself, so adding to it or removing from it changes this object's
     * permissions too.
     */
    public Set<WhaleUpmsPermission> getUpmsPermissions() {
        return upmsPermissions;
    }

    /**
     * Null is accepted and stored as is.
     */
    public void setUpmsPermissions(Set<WhaleUpmsPermission> upmsPermissions) {
        this.upmsPermissions = upmsPermissions;
    }

    /**
     * Stores the map reference without copying; later changes made by the caller show through
     * here.
     */
    public void setUpmsProjectPermissions(Map<String, Set<WhaleUpmsPermission>> upmsProjectPermissions) {
        this.upmsProjectPermissions = upmsProjectPermissions;
    }

    /**
     * Returns upmsProjectPermissions, the map kept by setUpmsProjectPermissions, as the same
     * reference, or null when none was set.
     */
    public Map<String, Set<WhaleUpmsPermission>> getUpmsProjectPermissionJson() {
        return upmsProjectPermissions;
    }
}
