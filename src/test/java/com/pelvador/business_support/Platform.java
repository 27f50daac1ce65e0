/*
 * Base for the SDK tests. Setup starts PlatformServer from stubs/platform-data.json, points the
 * SDK at its URL and signs out, and teardown stops the server. init loads one webinar into a watch
 * object and returns "ok" or the error code. await and Result let a test block on callbacks that
 * are delivered through the main looper.
 */
package com.pelvador.business_support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.platform.PlatformServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: each test gets the platform server stand-in fed stubs/platform-data.json, signed
 * out; and waiting for what arrives on the main thread.
 */
public abstract class Platform {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = new PlatformServer(Paths.get("stubs/platform-data.json"));
        PelvadorSDK.init(server.getUrl());
        // The user is static, so it is cleared every time; otherwise a login in one test would
        // carry into the next.
        PelvadorSDK.user = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String init(String webinarId, Watch_Support watch) throws Exception {
        Result result = new Result();
        PelvadorSDK.initWatch(webinarId, watch, result);
        return result.get();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            // Each pass first runs every task queued on the main looper, so callbacks posted there
            // from network threads are delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** A RequestCallback that records its outcome: "ok", or the error code. */
    public static class Result implements RequestCallback {
        /**
         * Volatile because a callback may write it from another thread while get polls it; it
         * stays null until either callback method runs.
         */
        public volatile String outcome;

        @Override
        public void onSuccess() {
            outcome = "ok";
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            outcome = String.valueOf(errorCode);
        }

        /** Waits for the outcome and returns it. */
        public String get() throws InterruptedException {
            await(() -> outcome != null);
            return outcome;
        }
    }
}
