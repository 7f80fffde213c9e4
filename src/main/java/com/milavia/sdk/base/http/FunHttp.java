/*
 * post runs execute on the shared worker pool and relays the outcome to a FunCallback through a
 * main-thread post. execute opens the connection, writes the JSON body as UTF-8 and reads the body
 * from the success or the error stream. It turns every failure, whether status or I/O, into a
 * FunHttpException.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * JSON POST over HttpURLConnection.
 */
public final class FunHttp {

    /**
     * Applies to connecting and, separately, to each read.
     */
    private static final int TIMEOUT_MS = 10000;

    private FunHttp() {
    }

    /**
     * Sends on a worker thread; the callback runs on the main thread.
     */
    public static void post(String url, JSONObject body, FunCallback callback) {
        ThreadUtil.exec(() -> {
            try {
                final FunResponse resp = execute(url, body);
                ThreadUtil.runOnUI(() -> callback.onResponse(resp));
            } catch (FunHttpException e) {
                ThreadUtil.runOnUI(() -> callback.onFailure(e));
            }
        });
    }

    /**
     * Sends on the calling thread; any answer but 2xx, and any I/O failure, throws.
     */
    public static FunResponse execute(String url, JSONObject body) throws FunHttpException {
        HttpURLConnection conn = null;
        // Stays -1 when the failure happens before a status arrives, which is the "no answer"
        // value of FunHttpException.
        int code = -1;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            code = conn.getResponseCode();
            // For example 200 and 204 pass, while 301 or 404 go to the error branch with the error
            // body as message.
            final boolean ok = code >= 200 && code < 300;
            // The error stream can be null when the server sends no body; read then gives "".
            final String text = read(ok ? conn.getInputStream() : conn.getErrorStream());
            if (!ok) {
                throw new FunHttpException(url, code, text, null);
            }
            return new FunResponse(url, code, text);
        } catch (FunHttpException e) {
            throw e;
        } catch (Exception e) {
            throw new FunHttpException(url, code, String.valueOf(e), e);
        } finally {
            // The connection is released in every outcome, including a thrown exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[4096];
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
