/*
 * Pairs a day and a month worker group summary of the same type; each stays null until its setter
 * runs.
 */
package com.dorrazo.name.bean.attendance;

public class AttendanceWorkerGroupReport {
    private AttendanceWorkerGroupData dayReport;
    private AttendanceWorkerGroupData monthReport;

    public AttendanceWorkerGroupData getDayReport() {
        return dayReport;
    }

    public void setDayReport(AttendanceWorkerGroupData dayReport) {
        this.dayReport = dayReport;
    }

    public AttendanceWorkerGroupData getMonthReport() {
        return monthReport;
    }

    public void setMonthReport(AttendanceWorkerGroupData monthReport) {
        this.monthReport = monthReport;
    }
}
