package com.dorrazo.name.bean.attendance;

/**
 * An entry of AttendanceEmployeeData's list; nothing reads its members.
 */
public class AttendanceEmployee {
}
