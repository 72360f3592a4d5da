/*
 * Callback pair receiving a request's response text or failure message.
 */
package com.dorrazo.name.util;

import java.io.IOException;

/**
 * HTTP请求返回回调
 */

public interface ResponseCallBack {
    void onResponse(String response) throws IOException;

    void onFailure(String msg);
}
