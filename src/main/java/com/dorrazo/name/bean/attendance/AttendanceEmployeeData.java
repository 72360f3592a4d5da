/*
 * Summarizes employee attendance: counts kept as strings, a total work time kept as a long, and a
 * list of per-employee entries.
 */
package com.dorrazo.name.bean.attendance;

import java.util.List;

public class AttendanceEmployeeData {
    /**
     * Counts are strings, so callers must parse them before doing arithmetic, and they sort as
     * text.
     */
    private String totalPerson;
    private String totalWork;
    private String totalWorkIn;
    private String totalWorkOut;
    private String totalAttendance;
    /**
     * The total work time is a primitive long and reads as 0 when not set; its unit is not stated
     * here.
     */
    private long totalWorkTime;
    /**
     * The list stays null until set, because no empty default is given.
     */
    private List<AttendanceEmployee> data;

    public List<AttendanceEmployee> getData() {
        return data;
    }

    public void setData(List<AttendanceEmployee> data) {
        this.data = data;
    }

    public String getTotalPerson() {
        return totalPerson;
    }

    public void setTotalPerson(String totalPerson) {
        this.totalPerson = totalPerson;
    }

    public String getTotalWork() {
        return totalWork;
    }

    public void setTotalWork(String totalWork) {
        this.totalWork = totalWork;
    }

    public String getTotalWorkIn() {
        return totalWorkIn;
    }

    public void setTotalWorkIn(String totalWorkIn) {
        this.totalWorkIn = totalWorkIn;
    }

    public String getTotalWorkOut() {
        return totalWorkOut;
    }

    public void setTotalWorkOut(String totalWorkOut) {
        this.totalWorkOut = totalWorkOut;
    }

    public String getTotalAttendance() {
        return totalAttendance;
    }

    public void setTotalAttendance(String totalAttendance) {
        this.totalAttendance = totalAttendance;
    }

    public long getTotalWorkTime() {
        return totalWorkTime;
    }

    public void setTotalWorkTime(long totalWorkTime) {
        this.totalWorkTime = totalWorkTime;
    }
}
