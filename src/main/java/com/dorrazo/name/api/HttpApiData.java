package com.dorrazo.name.api;

/**
 * Answer of the server with a text code: {"code":..,"message":..,"data":..}. The file upload
 * answers the stored file ids in data, in upload order.
 */
public class HttpApiData<T> {
    public static final String CODE_SUCCESS = "200";

    private String code;
    private String message;
    private String[] data;

    public HttpApiData(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String[] getData() {
        return data;
    }

    /**
     * Compares text, so only the exact string 200 counts; a null code is not success.
     */
    public boolean codeSuccess() {
        return CODE_SUCCESS.equals(code);
    }
}
