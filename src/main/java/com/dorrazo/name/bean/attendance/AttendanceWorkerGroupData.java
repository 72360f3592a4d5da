/*
 * Totals for a set of worker groups, with person and attendance counts kept as strings and the
 * per-group rows kept in a list.
 */
package com.dorrazo.name.bean.attendance;

import java.util.List;

public class AttendanceWorkerGroupData {
    private String totalPersons;
    private String attendancePersons;
    /**
     * The list stays null until set.
     */
    private List<AttendanceWorkerGroup> data;

    public String getAttendancePersons() {
        return attendancePersons;
    }

    public void setAttendancePersons(String attendancePersons) {
        this.attendancePersons = attendancePersons;
    }

    public List<AttendanceWorkerGroup> getData() {
        return data;
    }

    public void setData(List<AttendanceWorkerGroup> data) {
        this.data = data;
    }

    public String getTotalPersons() {
        return totalPersons;
    }

    public void setTotalPersons(String totalPersons) {
        this.totalPersons = totalPersons;
    }
}
