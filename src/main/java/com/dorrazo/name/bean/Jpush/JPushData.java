/*
 * Holds push notification fields with upper-case names, including an extra payload.
 */
package com.dorrazo.name.bean.Jpush;

public class JPushData<T> {
    private String ALERT_TYPE;
    private String MSG_ID;
    private String ALERT;
    private JPushExtra EXTRA;
    private String NOTIFICATION_ID;
    private String NOTIFICATION_CONTENT_TITLE;
    private String NOTIFICATION_TYPE;
}
