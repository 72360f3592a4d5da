/*
 * Pairs a daily and a monthly employee attendance summary of the same shape; either may be null
 * when not set.
 */
package com.dorrazo.name.bean.attendance;

public class AttendanceEmployeeReport {
    private AttendanceEmployeeData dayReport;
    private AttendanceEmployeeData monthReport;

    public AttendanceEmployeeData getDayReport() {
        return dayReport;
    }

    public void setDayReport(AttendanceEmployeeData dayReport) {
        this.dayReport = dayReport;
    }

    public AttendanceEmployeeData getMonthReport() {
        return monthReport;
    }

    public void setMonthReport(AttendanceEmployeeData monthReport) {
        this.monthReport = monthReport;
    }
}
