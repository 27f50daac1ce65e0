/*
 * Exercises a live watch object against the test server: sign-in, webinar loading and definitions,
 * builder options, start and its dispatch fallback, player events mapped to callbacks, and the
 * view created on the first video size. Every watch shares one ContainerLayout and one events list
 * that records callbacks as short strings. The player is read from the static last field right
 * after each build.
 */
package com.pelvador.business_support;

import static com.pelvador.business_support.Platform.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.widget.ContainerLayout;
import com.pelvador.vhalllive.common.LiveParam;
import com.pelvador.vhalllive.playlive.GLPlayView;
import com.pelvador.vhalllive.playlive.GLVRPlayView;
import com.pelvador.vhalllive.playlive.PelvadorPlayLive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest extends Platform {
    /**
     * The two addresses webinar 501 plays when dispatch answers; the token and _hd variants below
     * are built from them.
     */
    static final List<String> DEFAULT_501 = Arrays.asList("rtmp://a.example.test/live/501", "rtmp://b.example.test/live/501");
    final ContainerLayout container = new ContainerLayout(context);
    final List<String> events = new ArrayList<>();
    PelvadorPlayLive player;

    WatchLive watch(String webinarId) throws Exception {
        WatchLive live = builder().build();
        // Read straight after build, so it is the player this watch created.
        player = PelvadorPlayLive.last;
        if (webinarId != null)
            assertEquals("ok", init(webinarId, live));
        return live;
    }

    WatchLive.Builder builder() {
        return new WatchLive.Builder().context(context).containerLayout(container).callback(new WatchLive.WatchEventCallback() {
            public void onStateChanged(int state) {
                events.add("state " + state);
            }

            public void onError(int error, String msg) {
                events.add("error " + error);
            }

            public void uploadSpeed(String data) {
                events.add("speed " + data);
            }

            public void videoInfo(int width, int height) {
                events.add("video " + width + "x" + height);
            }
        });
    }

    WatchLive started(String webinarId) throws Exception {
        WatchLive live = watch(webinarId);
        live.start();
        await(() -> player.getIsWatching());
        return live;
    }

    @Test
    public void signIn() throws Exception {
        Platform.Result wrong = new Platform.Result();
        PelvadorSDK.login("viewer", "guess", wrong);
        // A wrong password reports 40001 and leaves the SDK signed out.
        assertEquals("40001", wrong.get());
        assertFalse(PelvadorSDK.isLogin());

        Platform.Result right = new Platform.Result();
        PelvadorSDK.login("viewer", "secret", right);
        assertEquals("ok", right.get());
        assertTrue(PelvadorSDK.isLogin());
        assertEquals("u100", PelvadorSDK.user.user_id);
    }

    @Test
    public void loadWebinar() throws Exception {
        WatchLive unknown = watch(null);
        // An unknown webinar fails with 40004 and leaves the watch unavailable, with no definition
        // map.
        assertEquals("40004", init("999", unknown));
        assertFalse(unknown.isAvaliable());
        assertNull(unknown.getDefinitionAvailable());

        WatchLive live = watch("502");
        assertTrue(live.isAvaliable());
        // Webinar 502 maps SD to 1 and HD to 0; isDifinitionAvailable follows this map and also
        // allows DPI_DEFAULT.
        assertEquals(Integer.valueOf(1), live.getDefinitionAvailable().get("SD"));
        assertEquals(Integer.valueOf(0), live.getDefinitionAvailable().get("HD"));
        assertTrue(live.isDifinitionAvailable(WatchLive.DPI_DEFAULT));
        assertTrue(live.isDifinitionAvailable(WatchLive.DPI_SD));
        assertFalse(live.isDifinitionAvailable(WatchLive.DPI_HD));
    }

    @Test
    public void build() throws Exception {
        // A builder given no context builds nothing.
        assertNull(new WatchLive.Builder().build());
        WatchLive live = builder().bufferDelay(4000).reconnectTimes(-1).connectTimeoutMils(9000).build();
        player = PelvadorPlayLive.last;
        init("501", live);
        live.start();
        await(() -> player.getIsWatching());
        LiveParam.WatchParam param = player.getWatchParam();
        assertEquals(4000, param.buffer_time);
        // A reconnect count of -1 is replaced by the WatchParam default, while the buffer delay
        // and timeout pass through unchanged.
        assertEquals(new LiveParam.WatchParam().watch_reconnect_times, param.watch_reconnect_times);
        assertEquals(9000, param.watch_timeout);
        assertTrue(player.getMonitorLogParam().contains("\"aid\":\"501\""));
    }

    @Test
    public void start() throws Exception {
        WatchLive live = watch(null);
        live.start();
        // Starting before init reports error 20202 and nothing else.
        assertEquals(Arrays.asList("error 20202"), events);

        started("501");
        assertEquals(DEFAULT_501, player.getUrls());
    }

    @Test
    public void startWhenDispatchFails() throws Exception {
        WatchLive live = watch("501");
        // With the server down, start falls back to the loaded addresses with token tk501 appended
        // instead of failing.
        server.stop();
        live.start();
        await(() -> player.getIsWatching());
        assertEquals(Arrays.asList(DEFAULT_501.get(0) + "?token=tk501", DEFAULT_501.get(1) + "?token=tk501"), player.getUrls());
    }

    @Test
    public void definition() throws Exception {
        WatchLive live = started("501");
        live.stop();
        // setDefinition also works on a stopped watch and rewrites the player's URLs with the _hd
        // suffix.
        live.setDefinition(WatchLive.DPI_HD);
        assertEquals(WatchLive.DPI_HD, live.getDefinition());
        assertEquals(Arrays.asList(DEFAULT_501.get(0) + "_hd", DEFAULT_501.get(1) + "_hd"), player.getUrls());
    }

    @Test
    public void streamEvents() throws Exception {
        WatchLive live = started("501");
        player.playEvent(2, null);
        player.playEvent(4, null);
        player.playEvent(5, null);
        player.playEvent(7, null);
        player.playEvent(10, "300kbps");
        // Codes 2, 4 and 5 become states 20251, 20254 and 20255; code 7 gives error 20210 and then
        // state 20256; code 10 passes its text to uploadSpeed.
        assertEquals(Arrays.asList("state 20251", "state 20254", "state 20255", "error 20210", "state 20256", "speed 300kbps"), events);
        events.clear();

        live.setDefinition(WatchLive.DPI_SD);
        // After setDefinition(DPI_SD), code 3 reports state 20256 and leaves the tokened default
        // address first.
        player.playEvent(3, null);
        assertEquals(Arrays.asList("state 20256"), events);
        assertEquals(DEFAULT_501.get(0) + "?token=tk501", player.getUrls().get(0));
        player.playEvent(3, null);
        // A second code 3 adds another 20256 and then error 20208.
        assertEquals(Arrays.asList("state 20256", "state 20256", "error 20208"), events);
    }

    @Test
    public void videoSizeMakesView() throws Exception {
        WatchLive live = started("501");
        live.setScaleType(2);
        live.setVRDrawMode(5);
        // Code 12 carries the video size as JSON; it reaches videoInfo, and it is the point at
        // which a GLPlayView joins the container.
        player.playEvent(12, "{\"width\":640,\"height\":360}");
        assertEquals(Arrays.asList("video 640x360"), events);
        GLPlayView view = (GLPlayView) container.getChildAt(0);
        assertEquals(view, player.getPlayView());
        // The scale type set before the view existed becomes its draw mode, and later calls change
        // the existing view; setVRDrawMode has no effect on this flat view.
        assertEquals(2, view.getDrawMode());
        live.setScaleType(3);
        assertEquals(3, view.getDrawMode());

        container.layout(0, 0, 800, 600);
        // Laying out the container at 800x600 resizes the view to fill it.
        assertEquals(800, view.getLayoutParams().width);
        assertEquals(600, view.getLayoutParams().height);

        live.stop();
        assertFalse(live.isPlaying());
        // stop adds state 20256 and leaves isPlaying false.
        assertEquals(Arrays.asList("video 640x360", "state 20256"), events);
        live.destory();
        assertEquals(0, container.getChildCount());
        // destory removes the view from the container and releases it.
        assertTrue(view.isReleased());
    }

    @Test
    public void videoSizeMakesVRView() throws Exception {
        // For webinar 502 the size event builds a GLVRPlayView that carries the VR draw mode and
        // head tracker set before it existed.
        WatchLive live = started("502");
        live.setVRDrawMode(5);
        live.setVRHeadTracker(true);
        player.playEvent(12, "{\"width\":640,\"height\":360}");
        GLVRPlayView view = (GLVRPlayView) container.getChildAt(0);
        assertEquals(5, view.getDrawMode());
        assertTrue(view.isHeadTracker());
        live.setVRDrawMode(1);
        live.setVRHeadTracker(false);
        assertEquals(1, view.getDrawMode());
        assertFalse(view.isHeadTracker());
        container.layout(0, 0, 800, 600);
        // Unlike the flat view, the VR view keeps WRAP_CONTENT width after the container is laid
        // out.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().width);
    }
}
