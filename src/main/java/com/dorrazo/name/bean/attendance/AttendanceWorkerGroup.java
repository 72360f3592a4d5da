/*
 * Holds one worker group's attendance row: the group's name, id and leader, with counts of
 * persons, attendance, in and out, all kept as strings.
 */
package com.dorrazo.name.bean.attendance;

public class AttendanceWorkerGroup {
    private String groupLeader;
    /**
     * Counts are strings, so sorting or summing needs parsing first; as text, "12" sorts after
     * "100" because '2' is greater than '0'.
     */
    private String attendancePersons;
    private String attendanceIn;
    private String attendanceOut;
    private String persons;
    private String workerGroupName;
    /**
     * The id is a string, compared as text rather than as a number.
     */
    private String workerGroupId;
    /**
     * Stored as a string, like the other fields.
     */
    private String num;

    public String getAttendanceIn() {
        return attendanceIn;
    }

    public void setAttendanceIn(String attendanceIn) {
        this.attendanceIn = attendanceIn;
    }

    public String getAttendanceOut() {
        return attendanceOut;
    }

    public void setAttendanceOut(String attendanceOut) {
        this.attendanceOut = attendanceOut;
    }

    public String getAttendancePersons() {
        return attendancePersons;
    }

    public void setAttendancePersons(String attendancePersons) {
        this.attendancePersons = attendancePersons;
    }

    public String getGroupLeader() {
        return groupLeader;
    }

    public void setGroupLeader(String groupLeader) {
        this.groupLeader = groupLeader;
    }

    public String getPersons() {
        return persons;
    }

    public void setPersons(String persons) {
        this.persons = persons;
    }

    public String getWorkerGroupName() {
        return workerGroupName;
    }

    public void setWorkerGroupName(String workerGroupName) {
        this.workerGroupName = workerGroupName;
    }

    public String getWorkerGroupId() {
        return workerGroupId;
    }

    public void setWorkerGroupId(String workerGroupId) {
        this.workerGroupId = workerGroupId;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
