package com.dorrazo.name.api;

/**
 * Answer of the business server with a numeric code: {"code":..,"message":..,"data":..}.
 */
public class AppData<T> {
    private int code;
    private String message;
    /**
     * The constructor leaves data null; it gets a value only when an answer is parsed into this
     * class.
     */
    private T data;

    public AppData(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
