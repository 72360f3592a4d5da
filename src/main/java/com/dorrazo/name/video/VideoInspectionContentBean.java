package com.dorrazo.name.video;

import java.io.Serializable;

/**
 * One check item of an inspection (contentList): its dict id, review state and remark, and the
 * stored id of its screenshot.
 */
public class VideoInspectionContentBean implements Serializable {
    /**
     * Serializable because a list of these travels inside VideoInspectionListBean, and that bean
     * goes into an Intent.
     */
    private String id;
    private String dictId;
    private boolean checkState;
    private String checkRemark;
    /**
     * Holds the stored id of the screenshot, not image bytes.
     */
    private String videoImage;

    public String getId() {
        return id;
    }

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public boolean isCheckState() {
        return checkState;
    }

    public void setCheckState(boolean checkState) {
        this.checkState = checkState;
    }

    public String getCheckRemark() {
        return checkRemark;
    }

    public String getVideoImage() {
        return videoImage;
    }
}
