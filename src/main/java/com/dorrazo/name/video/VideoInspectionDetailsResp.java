package com.dorrazo.name.video;

/**
 * Answer of video/check/{id}: {"data":{one inspection}}.
 */
public class VideoInspectionDetailsResp {
    /**
     * No default is set, so a missing field leaves this null.
     */
    private VideoInspectionListBean data;

    public VideoInspectionListBean getData() {
        return data;
    }
}
