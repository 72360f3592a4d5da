/*
 * Receives either a typed result, or a failure or re-login code with text.
 */
package com.dorrazo.name.api;

public interface AppDataCallBack<T> {
    void onSuccess(T obj);
    void onFailure(int code,String description);
    void reLogin(int code,String description);
}
