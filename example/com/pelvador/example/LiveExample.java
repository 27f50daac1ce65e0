/*
 * Walks an app through watching a live webinar from start to finish. It points the SDK at a local
 * platform server, logs in, and builds a WatchLive whose callback prints each event. It then loads
 * the webinar into the watch with initWatch, starts it, and waits until the live player has been
 * handed stream URLs. Last, it tears the watch and the server down. Each step prints its outcome,
 * so a run shows how far the flow got.
 */
package com.pelvador.example;

import android.content.Context;

import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.widget.ContainerLayout;
import com.pelvador.business_support.Platform;
import com.pelvador.business_support.WatchLive;
import com.pelvador.platform.PlatformServer;
import com.pelvador.vhalllive.playlive.PelvadorPlayLive;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: how an app watches a live webinar. Robolectric is the Android host here, and the
 * platform server stand-in (stubs/) serves stubs/platform-data.json. Run with the README command.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveExample {
    @Test
    public void watchLive() throws Exception {
        // The server's URL goes to init before any other SDK call, because every request is built
        // from that address.
        PlatformServer server = new PlatformServer(Paths.get("stubs/platform-data.json"));
        PelvadorSDK.init(server.getUrl());

        Platform.Result login = new Platform.Result();
        PelvadorSDK.login("viewer", "secret", login);
        // PelvadorSDK.user is set only by a successful login, so this line needs login to have
        // succeeded by the time it runs.
        System.out.println("login: " + login.get() + ", user " + PelvadorSDK.user.user_id);

        Context context = RuntimeEnvironment.getApplication();
        WatchLive watchLive = new WatchLive.Builder()
                .context(context)
                .containerLayout(new ContainerLayout(context))
                .callback(new WatchLive.WatchEventCallback() {
                    public void onStateChanged(int state) {
                        System.out.println("state " + state);
                    }

                    public void onError(int error, String msg) {
                        System.out.println("error " + error + " " + msg);
                    }

                    public void uploadSpeed(String data) {
                    }

                    public void videoInfo(int width, int height) {
                        System.out.println("video " + width + "x" + height);
                    }
                })
                .build();

        Platform.Result init = new Platform.Result();
        PelvadorSDK.initWatch("501", watchLive, init);
        System.out.println("initWatch: " + init.get() + ", definitions " + watchLive.getDefinitionAvailable());

        watchLive.start();
        PelvadorPlayLive player = PelvadorPlayLive.last;
        // Waits for the player to receive its URLs before they are printed.
        Platform.await(() -> !player.getUrls().isEmpty());
        System.out.println("the live player was handed " + player.getUrls());
        player.playEvent(12, "{\"width\":1280,\"height\":720}");

        watchLive.stop();
        watchLive.destory();
        server.stop();
    }
}
