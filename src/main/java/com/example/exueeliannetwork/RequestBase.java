/*
 * Turns a request object's own fields into one HTTP call and a typed answer. A subclass supplies
 * host() and urlPath() and may override httpType(). startRequest runs send() on a new thread;
 * send() serialises the object with the shared Gson, puts the fields into the URL or the body, and
 * returns the raw text. The parsed result, or the failure, is then posted to the main thread, so
 * callbacks may touch views directly.
 */
package com.example.exueeliannetwork;

import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Base of every request: its own fields are the parameters. startRequest sends them to
 * host() + urlPath() on a background thread, parses the JSON answer into the response class and
 * hands it, with this same request, to the callback on the main thread.
 */
public abstract class RequestBase {

    public enum HttpType {
        GET, POST
    }

    /**
     * Gson instances are thread-safe, so the worker threads of concurrent requests all share this
     * one.
     */
    private static final Gson GSON = new Gson();
    /**
     * Whichever worker thread finishes, every callback is posted through this handler and runs on
     * the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected abstract String host();

    protected abstract String urlPath();

    /**
     * GET puts the fields into the query string; a subclass returning POST sends them as a JSON
     * body instead.
     */
    protected HttpType httpType() {
        return HttpType.GET;
    }

    public <T> void startRequest(final Class<T> responseClass, final ResponseCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception in this block ends in onFail: a failed connection, a non-200
                    // status, or a body that does not match responseClass. An empty body makes
                    // Gson return null, which reaches onResponse as a null response.
                    final T response = GSON.fromJson(send(), responseClass);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(RequestBase.this, response);
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null exception message into the text "null"
                            // rather than passing null on.
                            callback.onFail(RequestBase.this, new Error(String.valueOf(e.getMessage())));
                        }
                    });
                }
            }
        }).start();
    }

    private String send() throws Exception {
        // toJsonTree uses the runtime class, so the subclass's fields become the parameters. Gson
        // skips static and null fields by default, so fields left unset are not sent at all.
        JsonObject params = GSON.toJsonTree(this).getAsJsonObject();
        String url = host() + urlPath();
        if (httpType() == HttpType.GET) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, JsonElement> e : params.entrySet()) {
                JsonElement v = e.getValue();
                // Primitive values go in as plain text and objects or arrays as JSON text; for
                // example, a field count of 10 appends count=10.
                builder.appendQueryParameter(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            url = builder.build().toString();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each get ten seconds; a timeout throws and ends in onFail.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod(httpType().name());
        if (httpType() == HttpType.POST) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int code = connection.getResponseCode();
        // Only 200 is accepted; any other code, even 204, becomes an exception such as "HTTP 204".
        if (code != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + code);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until the stream reports its end, keeping the whole body in memory before it is
        // decoded as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return body.toString("UTF-8");
    }

    /**
     * Told on the main thread, with the request that was started.
     */
    public static abstract class ResponseCallback<T> {
        protected abstract void onResponse(RequestBase request, T response);

        public abstract void onFail(RequestBase request, Error error);
    }
}
