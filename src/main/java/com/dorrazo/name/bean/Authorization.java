/*
 * Names the privilege strings and checks whether a user holds one by searching the user's full
 * privilege text for the name followed by a semicolon.
 */
package com.dorrazo.name.bean;

public class Authorization {
    public static String PRIVILEGE_PROJECT_LIST = "Privilege_Project_List"; //项目列表
    public static String PRIVILEGE_PROJECT_MANAGE = "Privilege_Project_Manage"; //项目管理
    public static String PRIVILEGE_PROJECT_SHOW = "Privilege_Project_Show"; //项目查看
    public static String PRIVILEGE_DUSTNOISE_LIST = "Privilege_DustNoise_List"; //扬尘监测列表
    public static String PRIVILEGE_DUSTNOISE_SHOW = "Privilege_DustNoise_Show"; //扬尘监测数据查看
    public static String PRIVILEGE_DUSTNOISE_SPRAY = "Privilege_DustNoise_Spray"; //喷淋远程操作
    public static String PRIVILEGE_DUSTNOISE_CAPTURE = "Privilege_DustNoise_Capture"; //扬尘抓拍数据查看
    public static String PRIVILEGE_HOIST_LIST = "Privilege_Hoist_List";//升降机列表
    public static String PRIVILEGE_HOIST_SHOW = "Privilege_Hoist_Show";//升降机查看
    public static String PRIVILEGE_HOIST_MANAGE = "Privilege_Hoist_Manage";//升降机管理
    public static String PRIVILEGE_TOWER_LIST = "Privilege_Tower_List";//塔机列表
    public static String PRIVILEGE_TOWER_SHOW = "Privilege_Tower_Show";//塔机查看
    public static String PRIVILEGE_TOWER_MANAGE = "Privilege_Tower_Manage";//塔机管理
    public static String PRIVILEGE_LABOUR_LIST = "Privilege_Labour_List";//劳务人员列表
    public static String PRIVILEGE_LABOUR_SHOW = "Privilege_Labour_Show";//劳务人员查看
    public static String PRIVILEGE_LABOUR_MANAGE = "Privilege_Labour_Manage";//劳务人员管理
    public static String PRIVILEGE_LABOUR_ATTENDANCE = "Privilege_Labour_Attendance";//劳务考勤
    public static String PRIVILEGE_DEVICE_LIST = "Privilege_Device_List";//设备列表
    public static String PRIVILEGE_DEVICE_PERSON_SHOW = "Privilege_Device_Person_Show";//设备人员查看
    public static String PRIVILEGE_DOCUMENT_LIST = "Privilege_Document_List";//方案图纸列表
    public static String PRIVILEGE_DOCUMENT_SHOW = "Privilege_Document_Show";//方案图纸查看
    public static String PRIVILEGE_DOCUMENT_MANAGE = "Privilege_Document_Manage";//方案图纸管理
    public static String PRIVILEGE_VIDEO_LIST = "Privilege_Video_List";//视频列表

    /**
     * Returns false when the user has no privilege text; otherwise returns true when the name plus
     * ";" occurs anywhere in it. For example, with the text
     * "Privilege_Tower_List;Privilege_Tower_Show;", asking for PRIVILEGE_TOWER_SHOW finds
     * "Privilege_Tower_Show;" and returns true, while a name absent from the text returns false.
     * The user itself must not be null.
     */
    public static boolean auth(User user,String authName){
        if(user.getFullPrivilege() == null){
            return false;
        }
        // The trailing semicolon stops a name from matching a longer name that only starts with
        // it, so X_List does not match inside X_ListAll.
        return user.getFullPrivilege().indexOf(authName+";") != -1;
    }
}
