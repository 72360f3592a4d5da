package com.dorrazo.name.video;

import java.io.Serializable;

/**
 * One video of an inspection (imgList): the stored video id (or a local path), its check item
 * (typeCode, name), remarks and review time, and the screen's own state of the item.
 */
public class VideoImageEntity implements Serializable {
    /**
     * Every field is a String, a Boolean or a primitive, so the class stays serializable; a new
     * field must be too.
     */
    private String id;
    /**
     * A local file path in a record saved on the device, the uploaded video's id in one sent to
     * the server.
     */
    private String videoUrl;
    /**
     * The check item's id, which ties the video to its item.
     */
    private String typeCode;
    private String name;
    private String remark;
    private String checkRemark;
    private String time;
    /**
     * Milliseconds since the epoch at which recording began; the video's overlay clock starts from
     * it.
     */
    private long createTime;
    private Boolean visible;
    /**
     * editComplete, needRectification, play and click are the screen's state, and they are
     * serialized along with the rest.
     */
    private boolean editComplete;
    private boolean needRectification;
    private boolean play;
    private boolean click;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCheckRemark() {
        return checkRemark;
    }

    public void setCheckRemark(String checkRemark) {
        this.checkRemark = checkRemark;
    }

    public String getTime() {
        return time;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public boolean isEditComplete() {
        return editComplete;
    }

    public void setEditComplete(boolean editComplete) {
        this.editComplete = editComplete;
    }

    public boolean isNeedRectification() {
        return needRectification;
    }

    public void setNeedRectification(boolean needRectification) {
        this.needRectification = needRectification;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
