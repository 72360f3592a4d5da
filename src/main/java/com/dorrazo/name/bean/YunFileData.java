/*
 * Pairs a navigation list of files with a data list of files.
 */
package com.dorrazo.name.bean;

import java.util.ArrayList;
import java.util.List;

public class YunFileData {
    /**
     * Both lists start empty, so their getters return non-null until a setter is given null.
     */
    private List<YunFile> navList = new ArrayList<>();
    private List<YunFile> dataList = new ArrayList<>();

    public List<YunFile> getDataList() {
        return dataList;
    }

    public void setDataList(List<YunFile> dataList) {
        this.dataList = dataList;
    }

    public List<YunFile> getNavList() {
        return navList;
    }

    public void setNavList(List<YunFile> navList) {
        this.navList = navList;
    }
}
