package com.dorrazo.name.video;

import java.util.List;

/**
 * One check item of an inspection as it is sent to the server (video/check, video/check/increase).
 */
public class VideoCheckContentDto {
    private String id;
    /**
     * The check item's id, the same value its video entry carries as typeCode.
     */
    private String dictId;
    /**
     * Boxed, so when left unset it stays null rather than false.
     */
    private Boolean checkState;
    private String checkRemark;
    /**
     * The uploaded screenshot's id, which comes back right after the video's own.
     */
    private String videoImage;
    private Boolean visible;
    /**
     * The upload puts one entry here, the item's video.
     */
    private List<VideoImageEntity> videoImageEntityList;

    public void setId(String id) {
        this.id = id;
    }

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public void setCheckState(Boolean checkState) {
        this.checkState = checkState;
    }

    public void setCheckRemark(String checkRemark) {
        this.checkRemark = checkRemark;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setVideoImageEntityList(List<VideoImageEntity> videoImageEntityList) {
        this.videoImageEntityList = videoImageEntityList;
    }
}
