/*
 * Holds the app's shared constants: user-facing error texts and their codes, stored-value keys,
 * request settings, server endpoints and a few flag values. As interface fields they are
 * implicitly public, static and final, so callers read them directly or by implementing the
 * interface.
 */
package com.dorrazo.name.util;

/**
 * 常量集合
 */

public interface MyConstant {
    /**
     * User-facing messages in Chinese; the ERROR_APP_* texts pair with the int codes 1 to 3 below.
     */
    String ERROR_APP_DOWNLOAD_ERROR = "网络错误，APP下载失败";
    String ERROR_APP_STORE_ERROR = "权限不足，App存储失败";
    String ERROR_APP_UPDATE_ERROR = "App更新异常";
    /**
     * A complete HTML page that shows the network connection error in large red text.
     */
    String ERROR_HTML = "<html><body><div style='color:red;font-size:20px;margin:20px 0;'>网络连接异常，请检查网络环境</div><body></html>";
    String ERROR_HTTP_CONNECT_TIMEOUT = "网络连接超时，请检查网络环境";
    String ERROR_PARSE_JSON = "数据解析异常，请检查网络环境";
    /**
     * Same text as ERROR_HTTP_CONNECT_TIMEOUT, but paired with the string code "0001" instead of
     * the int code 401; PARSE_JSON likewise pairs with "0002" rather than 402.
     */
    String HTTP_CONNECT_TIMEOUT = "网络连接超时，请检查网络环境";
    String HTTP_CONNECT_TIMEOUT_CODE = "0001";
    String PARSE_JSON = "数据解析异常，请检查网络环境";
    String PARSE_JSON_CODE = "0002";
    String TIP_LOGIN_EXPIRED = "登录失效，请重新登录";

    String REQUEST_METHOD_POST = "POST";
    String ENCODE_UTF8 = "UTF-8";

    String SPF_WEB_TOKEN = "Token";             // web请求Token
    String SPF_ACCOUNT_INFO = "AccountInfo";     // 当前账户信息
    String SPF_J_PUSH_REG_ID = "JPushID";         // 极光推送ReqID
    String SPF_LOCATION_INFO = "LocationInfo";     // 定位位置信息
    String SPF_LOCAL_VIDEO = "LocalVideo";       // 本地视频缓存相关内容
    String SPF_PROJECT_INFO = "ProjectInfo";     // 当前项目信息
    String SPF_LAST_ATTENDANCE = "LastAttendance"; // 当天上一次考勤信息
    String SPF_WX_SYN_TIME = "WxSynTime";         // 微信同步时间

    int PAGE_SIZE = 10;
    /**
     * Int codes for the matching ERROR_* messages: 1 to 3 for app download, storage and update
     * failures, and 401 and 402 for timeout and JSON parsing.
     */
    int ERROR_APP_DOWNLOAD_ERROR_CODE = 1;
    int ERROR_APP_STORE_ERROR_CODE = 2;
    int ERROR_APP_UPDATE_ERROR_CODE = 3;
    int ERROR_HTTP_CONNECT_TIMEOUT_CODE = 401;
    int ERROR_PARSE_JSON_CODE = 402;
    /**
     * Server endpoints; all but the default user photo share one host and port, so moving the
     * server means editing each entry.
     */
    String HTTP_URL_APP_VERSION_CHECK = "https://api.example:99/carp/app/soft/version";                    // app版本校验
    String HTTP_URL_APP_UPGRADE_CHECK = "https://api.example:99/carp/app/soft/upgrade";                   // app升级校验
    String HTTP_URL_DEFAULT_PHOTO = "https://api.example:92/resource/upload/bap/user/default_photo.png";    // 默认人员图片
    String HTTP_URL_SEND_CODE = "https://api.example:99/carp/app/module/common/fetch/code";         // 获取短信验证码
    String HTTP_URL_REG = "https://api.example:99/carp/app/module/common/account/signup";          // 用户注册
    String HTTP_URL_WX_RESOURCE_DOWNLOAD = "https://api.example:99/carp/app/module/wx/resource/download"; // 微信资源下载
    String HTTP_URL_EMPLOYEE_ATTENDANCE_LIST = "https://api.example:99/carp/app/module/bap/attendance/data";    //员工考勤记录列表
    String HTTP_URL_ATTENDANCE_UPLOAD = "https://api.example:99/carp/app/module/bap/attendance/upload";          //考勤打卡上传
    String HTTP_URL_ATTENDANCE_REPORT_EMPLOYEE = "https://api.example:99/carp/app/module/bap/attendance/report/employee";          //获取考勤异常上报的员工信息
    String HTTP_URL_CAPTURE_TASK_CHECK = "https://api.example:99/carp/app/have/capture/task";           //判断是否有抓拍任务
    String HTTP_URL_CAPTURE_SUCCESS_UPLOAD = "https://api.example:99/carp/app/capture/success/upload";   //抓拍成功上传
    String HTTP_URL_CAPTURE_FAIL_UPLOAD = "https://api.example:99/carp/app/capture/fail/upload";         //抓拍失败上传
    String HTTP_URL_DUSTNOISE_CAPTURE = "https://api.example:99/carp/app/module/hardware/dustnoise/capture";         //扬尘噪声数据抓拍上传
    String HTTP_URL_INDEX_TODAY_EMPLOYEE_ATTENDANCE = "https://api.example:99/carp/app/module/bap/index/today/attendance/data";
    String HTTP_URL_DEFAULT_EMPLOYEE_PHOTO = "https://api.example:99/carp/resource/upload/bap/employee/default_photo.png";
    String ADMIN_MOBILE = "13800000000";                 // 账号微信同步管理员手机号

    /**
     * Distinct flags 1 and 2, kept apart from the error codes above even though their values
     * overlap.
     */
    int LOWERCASE = 1;
    int CAPITAL = 2;
    int HTTP_TIMEOUT = 60000;

}
