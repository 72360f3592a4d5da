package com.dorrazo.name.video;

import java.util.List;

/**
 * An inspection as it is sent to the server: new (video/check/increase) or reviewed and
 * rectified (video/check).
 */
public class VideoCheckDto {
    private String id;
    /**
     * This and projectId are the user's own, unless a government user opened a chosen workplace;
     * then they are that workplace's.
     */
    private String areaCode;
    private String projectId;
    private String checkPeopleId;
    private String checkPeopleName;
    /**
     * The upload sets this and checkPeopleId to the same user id.
     */
    private String initiatorPeopleId;
    private String examinePeopleId;
    private String examinePeopleName;
    /**
     * "6008" for a user of type 4, otherwise "6000".
     */
    private String departmentState;
    private Integer state;
    /**
     * 1 for a workplace's own inspection, 2 for the government's.
     */
    private Integer type;
    private Boolean visible;
    /**
     * Latitude and longitude are the fix's degrees as text. They stay null when no fix has
     * arrived.
     */
    private String latitude;
    private String longitude;
    private List<VideoCheckContentDto> videoCheckContentDtoList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setCheckPeopleId(String checkPeopleId) {
        this.checkPeopleId = checkPeopleId;
    }

    public void setCheckPeopleName(String checkPeopleName) {
        this.checkPeopleName = checkPeopleName;
    }

    public void setInitiatorPeopleId(String initiatorPeopleId) {
        this.initiatorPeopleId = initiatorPeopleId;
    }

    public void setExaminePeopleId(String examinePeopleId) {
        this.examinePeopleId = examinePeopleId;
    }

    public void setExaminePeopleName(String examinePeopleName) {
        this.examinePeopleName = examinePeopleName;
    }

    public void setDepartmentState(String departmentState) {
        this.departmentState = departmentState;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setVideoCheckContentDtoList(List<VideoCheckContentDto> videoCheckContentDtoList) {
        this.videoCheckContentDtoList = videoCheckContentDtoList;
    }
}
