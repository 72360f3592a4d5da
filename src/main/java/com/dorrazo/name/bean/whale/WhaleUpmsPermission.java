package com.dorrazo.name.bean.whale;

/**
 * A permission of the user, kept by SharedPreferencesUtil as JSON; nothing reads its members.
 */
public class WhaleUpmsPermission {
}
