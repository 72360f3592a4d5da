/*
 * Delivers an asynchronous result: the data on success, or a code and message on failure.
 */
package com.dorrazo.name.service;

public interface CallbackListener<T> {
    void onSuccess(T data);

    void onFailure(String code, String error);
}
