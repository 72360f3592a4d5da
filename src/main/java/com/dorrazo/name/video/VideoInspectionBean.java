/*
 * Holds one check item from the category service together with the state of the video recorded for
 * it. Each field has a plain getter and setter with no checks, so any value, null included, is
 * stored as given. Until they are set, createTime is 0 and both complete and editComplete are
 * false, which reads as an item with nothing recorded yet.
 */
package com.dorrazo.name.video;

/**
 * A check item (dict/category/check_style: id, name, remark) and the video recorded for it:
 * the file path, its start time, and whether it is recorded and encoded.
 */
public class VideoInspectionBean {
    private String id;
    private String name;
    private String remark;
    private String path;
    /**
     * The unit of this time is not fixed here; it is stored exactly as passed to setCreateTime.
     */
    private long createTime;
    private boolean complete;
    private boolean editComplete;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isEditComplete() {
        return editComplete;
    }

    public void setEditComplete(boolean editComplete) {
        this.editComplete = editComplete;
    }
}
