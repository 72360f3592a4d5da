package com.dorrazo.name.video;

import java.util.List;

/**
 * The page of inspections that video/check/page answers in data: {"records":[..]}.
 */
public class VideoInspectionDataResp {
    /**
     * Only the records of the page are kept here.
     */
    private List<VideoInspectionListBean> records;

    public List<VideoInspectionListBean> getRecords() {
        return records;
    }
}
