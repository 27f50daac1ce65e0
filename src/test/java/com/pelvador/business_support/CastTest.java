/*
 * Checks casting end to end. A watch object loaded from the test server posts its stream through
 * dlnaPost to a Device built with chosen protocol infos and services, and the test then waits on
 * the main looper for the DLNA callback. A success is judged by the device's transport state and
 * current URI, and a failure by the error codes collected in order.
 */
package com.pelvador.business_support;

import static com.pelvador.business_support.Platform.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.pelvador.business.widget.ContainerLayout;
import com.pelvador.business_support.dlna.DeviceDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastTest extends Platform {
    /**
     * Protocol-info strings whose third field is a video format, so a renderer built from them
     * accepts video.
     */
    static final String[] VIDEO = {"http-get:*:video/mp4:*", "http-get:*:video/x-mpegurl:*"};
    static final ServiceType CONNECTION_MANAGER = new UDAServiceType("ConnectionManager");
    /**
     * Shared by every cast in one test, so the failures test separates its runs with "|" entries.
     */
    final List<String> results = new ArrayList<>();

    WatchLive live(String webinarId) throws Exception {
        WatchLive live = new WatchLive.Builder().context(context).build();
        if (webinarId != null)
            init(webinarId, live);
        return live;
    }

    /** Casts to a renderer and waits for the outcome. */
    void cast(Watch_Support watch, Device renderer) throws Exception {
        // Each cast gets a fresh ControlPoint, supplied through the lambda that dlnaPost takes.
        ControlPoint controlPoint = new ControlPoint();
        watch.dlnaPost(new DeviceDisplay(renderer), () -> controlPoint, new Watch_Support.DLNACallback() {
            public void onSuccess() {
                results.add("success");
            }

            public void onError(int errorCode) {
                results.add("error " + errorCode);
            }
        });
        // Returns on the first callback, whether success or error; a cast that never reports fails
        // the test once await gives up.
        await(() -> !results.isEmpty());
    }

    @Test
    public void castLive() throws Exception {
        Device tv = new Device(VIDEO, CONNECTION_MANAGER, Watch_Support.AV_TRANSPORT_SERVICE);
        cast(live("501"), tv);
        assertEquals(Arrays.asList("success"), results);
        assertEquals("PLAYING", tv.getTransportState());
        // The cast address is the live stream's HLS URL, not one of the RTMP addresses the player
        // itself uses.
        assertEquals("http://b.example.test/hls/501_hd.m3u8", tv.getCurrentURI());
    }

    @Test
    public void castPlayback() throws Exception {
        Device tv = new Device(VIDEO, CONNECTION_MANAGER, Watch_Support.AV_TRANSPORT_SERVICE);
        WatchPlayback playback = new WatchPlayback.Builder().context(context).containerLayout(new ContainerLayout(context)).build();
        init("601", playback);
        cast(playback, tv);
        assertEquals(Arrays.asList("success"), results);
        assertEquals("PLAYING", tv.getTransportState());
        assertEquals("http://vod.example.test/601/index.m3u8", tv.getCurrentURI());
    }

    @Test
    public void failures() throws Exception {
        Device tv = new Device(VIDEO, CONNECTION_MANAGER, Watch_Support.AV_TRANSPORT_SERVICE);
        // With no webinar loaded and null callbacks, dlnaPost must leave the renderer without a
        // URI and must not throw.
        live(null).dlnaPost(new DeviceDisplay(tv), null, null);
        assertNull(tv.getCurrentURI());

        cast(live("502"), tv);
        // Webinar 502 ends in error 0, and the renderer stays without media.
        assertEquals("NO_MEDIA_PRESENT", tv.getTransportState());
        results.add("|");
        cast(live("501"), new Device(VIDEO, CONNECTION_MANAGER));
        results.add("|");
        cast(live("501"), new Device(new String[]{"http-get:*:audio/mpeg:*"}, CONNECTION_MANAGER, Watch_Support.AV_TRANSPORT_SERVICE));
        // The expected order is: 502 fails with 0, a renderer without the AV transport service
        // fails with 5, and an audio-only renderer fails with 0.
        assertEquals(Arrays.asList("error 0", "|", "error 5", "|", "error 0"), results);
    }
}
