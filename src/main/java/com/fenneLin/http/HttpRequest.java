package com.fenneLin.http;

/**
 * One request. A url that starts with "/" is on the content server.
 */
public class HttpRequest {
    public enum Method {
        METHOD_GET
    }

    final int requestId;
    final String url;
    final Method method;
    final HttpCallback callback;
    final Object customObj;
    /**
     * null means the body comes back as a String.
     */
    String savePath = null;

    public HttpRequest(int requestId, String url, Method method, HttpCallback callback, Object customObj) {
        this.requestId = requestId;
        this.url = url;
        this.method = method;
        this.callback = callback;
        this.customObj = customObj;
    }

    /** Saves the body to this file; the callback then gets the path. */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
