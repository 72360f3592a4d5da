/*
 * Holds one scanned request, each part with a plain getter and setter. headers and query are
 * string-to-string maps, while data stays a single string holding the body.
 */
package com.dorrazo.name.bean;

import java.util.Map;

/**
 * A request described by a scanned QR code (JSON, parsed by fastjson):
 * {"url":..,"method":"get|post|put","headers":{..},"query":{..},"data":..}.
 */
public class QRbean {
    private String url;
    /**
     * method is free text; nothing here limits it to get, post or put or fixes its case.
     */
    private String method;
    private Map<String, String> headers;
    private Map<String, String> query;
    private String data;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getQuery() {
        return query;
    }

    public void setQuery(Map<String, String> query) {
        this.query = query;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
