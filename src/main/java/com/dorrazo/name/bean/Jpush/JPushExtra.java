package com.dorrazo.name.bean.Jpush;

/**
 * The EXTRA part of JPushData; nothing reads its members.
 */
public class JPushExtra {
}
