/*
 * Makes one POST request to the city server. Callers add form fields with addPart, freeze them
 * into an encoded body with postData, then either call fetch on their own background thread or
 * call startWebService. startWebService runs fetch on a new thread and reports through a
 * WebControllerCallback on the main thread. fetch writes the body, rejects any status other than
 * 200 and hands the UTF-8 answer text to the subclass's parse. The last status is kept, so a
 * failed call can tell a 401 apart from other failures.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.my.city.app.Print;
import com.my.city.app.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A call to the city server: the parts are posted as a form to CITY_SERVER_URL + path, and the
 * answer is parsed by the subclass.
 */
public abstract class APIController<T> {
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    protected final Context context;
    private final String path;
    /**
     * Keeps insertion order for the form. Adding an existing key replaces its value in place.
     */
    private final Map<String, String> parts = new LinkedHashMap<>();
    private String body = "";
    private int responseCode;
    private WebControllerCallback<T> callback;

    public APIController(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public APIController<T> addPart(String key, String value) {
        parts.put(key, value == null ? "" : value);
        return this;
    }

    public void setWebControllerCallback(WebControllerCallback<T> callback) {
        this.callback = callback;
    }

    /** Encodes the parts as the form body of the request. */
    public APIController<T> postData() {
        // Snapshots the current parts, so parts added after this call are not sent until postData
        // runs again. For example, city_id=7 and device_id=x encode as city_id=7&device_id=x.
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> part : parts.entrySet()) {
            builder.appendQueryParameter(part.getKey(), part.getValue());
        }
        body = builder.build().getEncodedQuery();
        return this;
    }

    public void startWebService() {
        startWebService(callback);
    }

    /** pre() on the UI thread, the request off it, then the outcome back on the UI thread. */
    public void startWebService(final WebControllerCallback<T> callback) {
        // pre is queued before the thread starts, and the outcome is queued later on the same main
        // looper, so pre always runs first.
        final Handler ui = new Handler(Looper.getMainLooper());
        ui.post(callback::pre);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = fetch();
                    ui.post(() -> callback.postSuccess(result));
                } catch (IOException e) {
                    Print.printMessage(e);
                    ui.post(callback::onNetworkError);
                } catch (Exception e) {
                    Print.printMessage(e);
                    // A 401 from fetch means the token expired. Any other status or parse error
                    // goes to postFail with the exception's message.
                    if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        ui.post(callback::onTokenExp);
                    } else {
                        ui.post(() -> callback.postFail(APIController.this, e.getMessage()));
                    }
                }
            }
        }).start();
    }

    /** Posts the body and parses the answer, on the calling thread. */
    public T fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.CITY_SERVER_URL + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            }
            // Stored before the check, so the catch in startWebService can read which status
            // failed.
            responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + responseCode);
            }
            return parse(read(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The bytes are collected and decoded once at the end, so a UTF-8 character split
            // across two 8192-byte reads still decodes correctly.
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Turns the answer into the result; an exception makes the call fail. */
    protected abstract T parse(String response) throws Exception;
}
