/*
 * Carries every platform request. post runs on a shared cached thread pool, where call
 * form-encodes the params, posts them and parses the JSON reply; the outcome is then posted to the
 * main Looper. send wraps post for answers without data. Poller is a thread that keeps calling one
 * endpoint with a running count, and it serves live chat and messages. Every URL is built from the
 * static serverUrl.
 */
package com.pelvador.business.data.source.remote;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.pelvador.business.PelvadorCallback;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.utils.LogManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls the platform server: a form POST to serverUrl + path, answered with {"code", "msg", "data"}.
 * Requests run off the main thread; callbacks are delivered on the main thread.
 */
public class ServerApi {
    /**
     * Only this answer code counts as success; any other code goes to onError with the server's
     * msg.
     */
    public static final int CODE_SUCCESS = 200;
    /** The request got no answer: no server, no connection, or an unreadable reply. */
    public static final int CODE_NETWORK = 10001;
    /**
     * Pause between poller requests, in milliseconds.
     */
    private static final int POLL_MILLIS = 100;
    private static final Gson gson = new Gson();
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /** Set by PelvadorSDK.init */
    public static String serverUrl;

    public interface Callback<T> {
        void onSuccess(T data);

        void onError(int code, String msg);
    }

    /**
     * Posts params (name, value, name, value...; null values are left out) and hands the answer's
     * data, read as type, to callback.
     */
    public static <T> void post(final String path, final Type type, final Callback<T> callback, final String... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                T data = null;
                try {
                    JsonObject answer = call(path, params);
                    code = answer.get("code").getAsInt();
                    // msg is optional in the answer and becomes an empty string when it is
                    // missing.
                    msg = answer.has("msg") ? answer.get("msg").getAsString() : "";
                    // data is read only on success and only when a type is given. send passes
                    // null, so its onSuccess gets null.
                    if (code == CODE_SUCCESS && type != null)
                        data = gson.fromJson(answer.get("data"), type);
                } catch (IOException | JsonParseException | IllegalStateException e) {
                    // Any of these ends up here as CODE_NETWORK: a missing server, a timeout, an
                    // HTTP error status (getInputStream throws), unparsable JSON, or a reply that
                    // is not an object. String.valueOf turns a null exception message into "null".
                    code = CODE_NETWORK;
                    msg = String.valueOf(e.getMessage());
                }
                final int finalCode = code;
                final String finalMsg = msg;
                final T finalData = data;
                // The chosen callback runs on the main thread, not on the pool thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalCode == CODE_SUCCESS)
                            callback.onSuccess(finalData);
                        else
                            callback.onError(finalCode, finalMsg);
                    }
                });
            }
        });
    }

    /**
     * Posts params for a request that answers with no data.
     */
    public static void send(String path, final RequestCallback callback, String... params) {
        post(path, null, new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                PelvadorCallback.ErrorCallback(callback, code, msg);
            }
        }, params);
    }

    private static JsonObject call(String path, String... params) throws IOException {
        StringBuilder body = new StringBuilder();
        // Pairs are read two at a time. A trailing name with no value is skipped, and a pair whose
        // value is null is left out. For example, ("webinar_id","501","limit",null) gives
        // webinar_id=501.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null)
                continue;
            if (body.length() > 0)
                body.append('&');
            // Names and values are URL-encoded as UTF-8, so a space becomes + and & becomes %26.
            body.append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // serverUrl is joined to path with no separator, so it must end in a slash. If init has
        // not run, the URL starts with "null" and fails as MalformedURLException, an IOException
        // that is reported as CODE_NETWORK.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        // The 5 s connect and 10 s read timeouts throw SocketTimeoutException. post reports it as
        // CODE_NETWORK, and the poller logs it.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Receives what is posted to a webinar after start(): polls path with the count already seen
     * and hands each new item to the listener on the main thread, until shutdown().
     */
    public static class Poller extends Thread {
        public interface Listener {
            void onItem(JsonObject item);
        }

        private final String path;
        private final String webinarId;
        private final Listener listener;
        /**
         * volatile, so a shutdown from another thread is seen both by the loop and by runnables
         * already queued on the main thread.
         */
        private volatile boolean running = true;

        public Poller(String path, String webinarId, Listener listener) {
            this.path = path;
            this.webinarId = webinarId;
            this.listener = listener;
        }

        @Override
        public void run() {
            // -1 asks only for the count, so that what was posted before is not handed on.
            int from = -1;
            while (running) {
                try {
                    // from holds the total seen after the last successful poll. For example, a
                    // first answer with total 5 sets from to 5, and a later answer with two new
                    // items and total 7 moves it to 7.
                    JsonObject data = call(path, "webinar_id", webinarId, "from", String.valueOf(from)).getAsJsonObject("data");
                    for (final JsonElement item : data.getAsJsonArray("list")) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked at delivery, so items queued before shutdown() are
                                // dropped instead of being handed to a disconnected listener.
                                if (running)
                                    listener.onItem(item.getAsJsonObject());
                            }
                        });
                    }
                    from = data.get("total").getAsInt();
                } catch (IOException | RuntimeException e) {
                    // A failed poll leaves from unchanged, so after the usual pause the next round
                    // asks for the same items again.
                    LogManager.e("ServerApi", "poll " + path + " failed: " + e);
                }
                try {
                    Thread.sleep(POLL_MILLIS);
                } catch (InterruptedException e) {
                    // The interrupt from shutdown() cuts the pause short and ends the thread.
                    return;
                }
            }
        }

        public void shutdown() {
            running = false;
            // Setting running to false ends the loop at its next check, and interrupt wakes a
            // sleeping poller at once.
            interrupt();
        }
    }
}
