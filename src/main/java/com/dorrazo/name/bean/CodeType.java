/*
 * The purposes for which a verification code can be requested.
 */
package com.dorrazo.name.bean;

public enum CodeType {

    /**
     * 注册时发送验证码
     */
    REGISTER,

    /**
     * 登录时发送验证码
     */
    LOGIN,

    /**
     * 找回密码时发送验证码
     */
    FIND_PASSWORD;
}
