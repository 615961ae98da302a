/*
 * Runs each HttpRequest on a pool of three threads. Paths starting with "/" are resolved against
 * the "server_url" setting. The response is read into a file or a UTF-8 string, and the result is
 * posted to the main looper for the request's callback. Failures reach the callback as well, with
 * the exception in place of the body and whatever status was reached.
 */
package com.fenneLin.http;

import android.os.Handler;
import android.os.Looper;

import com.fenneLin.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on background threads and answers on the main thread.
 */
public class HttpEngine {
    /** Turns an answer's body into {data, extras...} for a DataArrivalListener. */
    public interface Parser {
        /**
         * A body that cannot be parsed throws, and the exception goes to the caller.
         */
        Object[] parse(int dataId, String body) throws Exception;
    }

    private static final HttpEngine instance = new HttpEngine();
    /**
     * At most three requests run at once, and the rest wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static HttpEngine getInstance() {
        return instance;
    }

    /** The url of a path on the content server. */
    public static String url(String path) {
        return Config.GetString("server_url", "http://127.0.0.1:8080") + path;
    }

    public void enqueue(final HttpRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // This stays -1 when the connection fails before any response code is read.
                int status = -1;
                Object result = null;
                try {
                    String url = request.url.startsWith("/") ? url(request.url) : request.url;
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(20000);
                    status = connection.getResponseCode();
                    // Statuses of 400 and above are read from the error stream.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    // The body goes to the file only on 200, so other statuses return it as a
                    // string even when savePath is set.
                    if (request.savePath != null && status == 200) {
                        copy(in, new FileOutputStream(request.savePath));
                        result = request.savePath;
                    } else {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        copy(in, out);
                        result = out.toString("UTF-8");
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // The exception replaces the body, and status keeps its value, which may
                    // already be a real code if the read failed afterwards.
                    result = e;
                }
                final int httpStatus = status;
                final Object body = result;
                // Posting to the main looper makes every callback run on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        request.callback.onComplete(request.requestId, httpStatus, body, request.customObj);
                    }
                });
            }
        });
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Both streams are closed here, including the FileOutputStream opened by the caller.
        in.close();
        out.close();
    }
}
