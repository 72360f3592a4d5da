/*
 * Wraps the list of check items answered in data; it has a getter and no setter.
 */
package com.dorrazo.name.video;

import java.util.List;

/**
 * Answer of dict/category/check_style: {"data":[check items]}.
 */
public class VideoInspectionResp {
    private List<VideoInspectionBean> data;

    public List<VideoInspectionBean> getData() {
        return data;
    }
}
