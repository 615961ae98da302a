package com.fenneLin.http;

/**
 * The answer to an HttpRequest, on the main thread: its id, the HTTP status (-1 when nothing
 * answered), the body as a String or the saved file's path, and the request's custom object.
 */
public interface HttpCallback {
    /**
     * On failure, result is the Exception, and httpStatus is -1 unless the status was already
     * read.
     */
    void onComplete(int requestId, int httpStatus, Object result, Object customObj);

    /** Progress; these requests report none. */
    default void onUpdate(int requestId, int done, int total, Object customObj) {
    }

    default void onCancel() {
    }
}
