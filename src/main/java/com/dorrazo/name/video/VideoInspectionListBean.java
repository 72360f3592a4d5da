/*
 * Carries one inspection between the list, the details call and the local store, with getters and
 * setters that store values as given. imgList holds VideoImageEntity items of the kind the details
 * grid shows, and contentList holds per-item review results; they are separate lists and nothing
 * here keeps them in step.
 */
package com.dorrazo.name.video;

import java.io.Serializable;
import java.util.List;

/**
 * One inspection: a row of video/check/page, the answer of video/check/{id}, or the one local
 * record (type -1) that SharedPreferencesUtil keeps. It travels to the details screen in an
 * Intent.
 */
public class VideoInspectionListBean implements Serializable {
    private String id;
    /**
     * An int, so it reads 0 unless something sets it.
     */
    private int type;
    private String name;
    /**
     * state and departmentState are kept as strings; nothing here checks or converts their values.
     */
    private String state;
    private String areaCode;
    private String projectId;
    private String departmentState;
    private String checkPeopleId;
    private String checkPeopleName;
    private String initiatorPeopleId;
    private String examinePeopleName;
    /**
     * Stored as a string as given; nothing here parses or formats the date.
     */
    private String createDate;
    private String videoImage;
    /**
     * Because the object is Serializable and travels in an Intent, these lists and their elements
     * are written too, so every element type must be serializable or the write fails with
     * NotSerializableException.
     */
    private List<VideoImageEntity> imgList;
    private List<VideoInspectionContentBean> contentList;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getDepartmentState() {
        return departmentState;
    }

    public String getCheckPeopleId() {
        return checkPeopleId;
    }

    public String getCheckPeopleName() {
        return checkPeopleName;
    }

    public void setCheckPeopleName(String checkPeopleName) {
        this.checkPeopleName = checkPeopleName;
    }

    public String getInitiatorPeopleId() {
        return initiatorPeopleId;
    }

    public String getExaminePeopleName() {
        return examinePeopleName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public List<VideoImageEntity> getImgList() {
        return imgList;
    }

    public void setImgList(List<VideoImageEntity> imgList) {
        this.imgList = imgList;
    }

    public List<VideoInspectionContentBean> getContentList() {
        return contentList;
    }

    public void setContentList(List<VideoInspectionContentBean> contentList) {
        this.contentList = contentList;
    }
}
