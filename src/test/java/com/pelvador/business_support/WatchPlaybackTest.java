/*
 * Exercises recorded playback: start and renderer choice per address, pause, seek and stop,
 * retries across alternate addresses, surface sizing per scale type, comments and their history,
 * and document events replayed against the play position. A Robolectric shadow keeps the size
 * passed to setFixedSize so that sizing can be read back. Each test destroys its playback
 * afterwards. The player is read from the player class's static last field, which is cleared
 * before start and then awaited.
 */
package com.pelvador.business_support;

import static com.pelvador.business_support.Platform.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelvador.business.ChatServer;
import com.pelvador.business.MessageServer;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.PlaybackDocumentDataSource;
import com.pelvador.business.data.source.PlaybackDocumentRepository;
import com.pelvador.business.data.source.local.PlaybackDocumentLocalDataSource;
import com.pelvador.business.data.source.remote.PlaybackDocumentRemoteDataSource;
import com.pelvador.business.widget.ContainerLayout;
import com.pelvador.playersdk.player.vhallplayer.ExtractorRendererBuilder;
import com.pelvador.playersdk.player.vhallplayer.HlsRendererBuilder;
import com.pelvador.playersdk.player.vhallplayer.PelvaDorPlayer;
import com.pelvador.playersdk.player.vhallplayer.SmoothStreamingRendererBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchPlaybackTest.SizedSurfaceView.class)
public class WatchPlaybackTest extends Platform {
    /** Keeps the fixed size a SurfaceView is given, which Robolectric's holder drops. */
    @Implements(SurfaceView.class)
    public static class SizedSurfaceView extends ShadowSurfaceView {
        /**
         * The last size given, in the form "WxH"; null until setFixedSize is called.
         */
        String fixedSize;

        @Implementation
        protected SurfaceHolder getHolder() {
            // Returns a new holder on every call, and each one writes into this shadow's
            // fixedSize, so the value survives whichever holder the view kept.
            return new FakeSurfaceHolder() {
                @Override
                public void setFixedSize(int width, int height) {
                    fixedSize = width + "x" + height;
                }
            };
        }
    }

    final ContainerLayout container = new ContainerLayout(context);
    final List<String> events = new ArrayList<>();
    WatchPlayback playback;

    @After
    public void destroyPlayback() {
        // Releases the last built playback so that its player and views do not carry into the next
        // test.
        if (playback != null)
            playback.destory();
    }

    WatchPlayback watch(String webinarId, boolean documents) throws Exception {
        WatchPlayback.Builder builder = new WatchPlayback.Builder().context(context).containerLayout(container).callback(new WatchPlayback.WatchEventCallback() {
            public void onStartFailed(String error) {
                events.add("start failed");
            }

            public void onStateChanged(boolean playWhenReady, int playbackState) {
            }

            public void onError(Exception error) {
                events.add("error " + error.getMessage());
            }

            public void onVideoSizeChanged(int width, int height) {
            }
        });
        // A document callback is attached only when documents is set; it records lists as "docid:
        // event@time ..." and single messages as "event@time".
        if (documents)
            builder.docCallback(new WatchPlayback.DocumentEventCallback() {
                public void onEvent(String docid, List<MessageServer.MsgInfo> msgList) {
                    StringBuilder s = new StringBuilder(docid + ":");
                    for (MessageServer.MsgInfo msgInfo : msgList)
                        s.append(' ').append(msgInfo.event).append('@').append(msgInfo.created_at);
                    events.add(s.toString());
                }

                public void onEvent(MessageServer.MsgInfo msgInfo) {
                    events.add(msgInfo.event + "@" + msgInfo.created_at);
                }
            });
        playback = builder.build();
        if (webinarId != null)
            assertEquals("ok", init(webinarId, playback));
        return playback;
    }

    PelvaDorPlayer started(String webinarId) throws Exception {
        // Cleared first so that the await below ends only on the player this start creates.
        PelvaDorPlayer.last = null;
        watch(webinarId, false).start();
        await(() -> PelvaDorPlayer.last != null);
        return PelvaDorPlayer.last;
    }

    @Test
    public void start() throws Exception {
        watch(null, false).start();
        // Starting with no webinar loaded goes to onStartFailed.
        assertEquals(Arrays.asList("start failed"), events);

        PelvaDorPlayer player = started("601");
        assertTrue(player.getRendererBuilder() instanceof HlsRendererBuilder);
        // Webinar 601's first address is HLS and gets a token appended; 602's Smooth Streaming
        // manifest is used as given.
        assertTrue(player.getRendererBuilder().getUrl().matches("http://a\\.example\\.test/vod/601\\.m3u8\\?token=.+"));
        assertEquals(4, player.getPlaybackState());
        assertTrue(playback.isPlaying());

        player = started("602");
        assertTrue(player.getRendererBuilder() instanceof SmoothStreamingRendererBuilder);
        assertEquals("http://vod.example.test/602.ism/Manifest", player.getRendererBuilder().getUrl());
    }

    @Test
    public void control() throws Exception {
        PelvaDorPlayer player = started("601");
        player.playDuration(60000);
        playback.pause();
        assertFalse(playback.isPlaying());
        playback.start();
        // Resuming after a pause reuses the same player instead of building another.
        assertSame(player, PelvaDorPlayer.last);
        assertTrue(playback.isPlaying());
        assertEquals(60000, playback.getDuration());

        playback.seekTo(30000);
        assertEquals(30000, playback.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time move the position from 30000 to 32000, so the play clock
        // follows the main looper.
        assertEquals(32000, playback.getCurrentPosition());

        playback.stop();
        assertTrue(player.isReleased());
        // stop releases the player and resets the position to 0.
        assertEquals(0, playback.getCurrentPosition());
        assertFalse(playback.isPlaying());
    }

    @Test
    @Config(instrumentedPackages = "com.pelvador.business_support") // so the looper clock moves System.currentTimeMillis
    public void retries() throws Exception {
        PelvaDorPlayer first = started("601");
        // The token is not fixed, so it is read from the first URL; the second address must carry
        // the same one.
        String token = first.getRendererBuilder().getUrl().split("token=")[1];
        first.playError(new Exception("first"));
        PelvaDorPlayer second = PelvaDorPlayer.last;
        assertTrue(first.isReleased());
        assertTrue(second.getRendererBuilder() instanceof ExtractorRendererBuilder);
        // The first error releases the player and retries at once on the MP4 address.
        assertEquals("http://b.example.test/vod/601.mp4?token=" + token, second.getRendererBuilder().getUrl());
        second.playError(new Exception("second"));
        // The third address carries its own fixed token, tk601.
        assertEquals("http://vod.example.test/601/index.m3u8?token=tk601", PelvaDorPlayer.last.getRendererBuilder().getUrl());
        PelvaDorPlayer.last.playError(new Exception("third"));
        // Only the error on the last address reaches onError; the earlier two are absorbed by the
        // retries.
        assertEquals(Arrays.asList("error third"), events);

        events.clear();
        PelvaDorPlayer late = started("601");
        // After six minutes of looper time, the replacement player appears only once the main
        // looper runs, unlike the immediate retries above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        late.playError(new Exception("late"));
        await(() -> PelvaDorPlayer.last != late);
        for (String error : new String[] {"first", "second", "third"}) {
            PelvaDorPlayer player = PelvaDorPlayer.last;
            player.playError(new Exception(error));
            await(() -> PelvaDorPlayer.last != player || !events.isEmpty());
        }
        // The whole retry chain runs again and once more ends with a single onError, for the third
        // failure.
        assertEquals(Arrays.asList("error third"), events);
    }

    @Test
    public void sizing() throws Exception {
        PelvaDorPlayer player = started("601");
        SizedSurfaceView surface = Shadow.extract(container.getChildAt(0));
        container.layout(0, 0, 1000, 1000);
        player.playVideoSize(1920, 1080);
        // 1920x1080 fitted into 1000x1000 keeps its ratio: the height is 1000 × 1080 / 1920 =
        // 562.5, cut to 562.
        assertEquals("1000x562", surface.fixedSize);
        // Scale types 0 to 4 give: the fitted size, the video's own size, the fitted size again, a
        // height of 1000 with a width of 1000 × 1920 / 1080 = 1777, and the whole container.
        String[] sizes = {"1000x562", "1920x1080", "1000x562", "1777x1000", "1000x1000"};
        for (int scaleType = 0; scaleType < sizes.length; scaleType++) {
            playback.setScaleType(scaleType);
            assertEquals(sizes[scaleType], surface.fixedSize);
        }
        container.layout(0, 0, 500, 400);
        // After a relayout at 500x400 under scale type 4, the surface takes the container size
        // exactly.
        assertEquals("500x400", surface.fixedSize);
    }

    @Test
    public void comments() throws Exception {
        Platform.Result signedOut = new Platform.Result();
        watch("601", false).sendComment("nice", signedOut);
        // Signed out, a comment fails with 20003 even though the webinar is loaded.
        assertEquals("20003", signedOut.get());
        Platform.Result login = new Platform.Result();
        PelvadorSDK.login("viewer", "secret", login);
        assertEquals("ok", login.get());

        Platform.Result noInfo = new Platform.Result();
        watch(null, false).sendComment("nice", noInfo);
        // Signed in but with no webinar loaded, a comment fails with 20001.
        assertEquals("20001", noInfo.get());
        WatchPlayback playback = watch("601", false);
        Platform.Result filtered = new Platform.Result();
        playback.sendComment("buy spam now", filtered);
        // The spam comment fails with 20020 and never appears among the posted comments, which
        // hold only "nice".
        assertEquals("20020", filtered.get());
        Platform.Result sent = new Platform.Result();
        playback.sendComment("nice", sent);
        assertEquals("ok", sent.get());
        assertEquals(1, server.posted("comment", "601").size());
        assertEquals("u100", server.posted("comment", "601").get(0).get("user_id").getAsString());
        assertEquals("nice", server.posted("comment", "601").get(0).get("content").getAsString());
    }

    @Test
    public void commentHistory() throws Exception {
        Platform.Result login = new Platform.Result();
        PelvadorSDK.login("viewer", "secret", login);
        assertEquals("ok", login.get());
        WatchPlayback playback = watch("601", false);
        for (int i = 0; i < 5; i++) {
            Platform.Result sent = new Platform.Result();
            playback.sendComment("c" + i, sent);
            assertEquals("ok", sent.get());
        }
        List<String> answers = new ArrayList<>();
        ChatServer.ChatRecordCallback callback = new ChatServer.ChatRecordCallback() {
            public void onDataLoaded(List<ChatServer.ChatInfo> list) {
                StringBuilder s = new StringBuilder();
                for (ChatServer.ChatInfo info : list)
                    s.append(info.content);
                answers.add(s.toString());
            }

            public void onFailed(int errorcode, String messaage) {
                answers.add("failed " + errorcode);
            }
        };
        // With both numbers set to 2, the answer is c2 and c3 out of the five comments sent.
        playback.requestCommentHistory("601", 2, 2, callback);
        await(() -> answers.size() == 1);
        playback.requestCommentHistory("601", 0, 0, callback);
        playback.requestCommentHistory("601", 2, -1, callback);
        watch("501", false).requestCommentHistory("501", 2, 0, callback);
        // A zero, a negative second number and webinar 501 each report 20003 straight away, since
        // these assertions run without awaiting.
        assertEquals(Arrays.asList("c2c3", "failed 20003", "failed 20003", "failed 20003"), answers);
        try {
            // A null callback is rejected with IllegalArgumentException.
            playback.requestCommentHistory("601", 2, 0, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void documents() throws Exception {
        WatchPlayback playback = watch("601", true);
        // Seeks to 0 on every poll until the documents have loaded and "empty" is reported with
        // its event at 0.
        await(() -> {
            playback.seekTo(0);
            return events.contains("empty: 6@0");
        });
        PelvaDorPlayer.last = null;
        playback.start();
        await(() -> PelvaDorPlayer.last != null);
        events.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        // After 4500 ms of play, the d1/1 list with its event at 2 arrives first, followed by the
        // single event at 3.
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("d1/1: 6@2", "19@3"), events);

        events.clear();
        playback.seekTo(8500);
        // Seeking to 8500 reports the board's events so far in one list, then d1/2 with its event
        // at 6.
        assertEquals(Arrays.asList("board: 19@3 20@7 23@8", "d1/2: 6@6"), events);
        events.clear();
        playback.seekTo(5000);
        // Seeking back to 5000 trims the board list to 19@3 and returns to d1/1, with its events
        // up to 4.
        assertEquals(Arrays.asList("board: 19@3", "d1/1: 6@2 24@4"), events);
        events.clear();
        playback.seekTo(1000);
        // At 1000 only the event at 0 has passed, so empty comes back.
        assertEquals(Arrays.asList("empty: 6@0"), events);
        playback.seekTo(9500);
        events.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> events.size() == 1);
        // After a seek to 9500 and 1500 ms more, the next report is d1/1 again, with its events up
        // to 4.
        assertEquals(Arrays.asList("d1/1: 6@2 24@4"), events);

        server.stop();
        WebinarInfo info = new WebinarInfo();
        info.webinar_id = "601";
        List<List<MessageServer.MsgInfo>> loaded = new ArrayList<>();
        // With the server stopped, the repository still returns the 8 document messages, kept from
        // the earlier load.
        PlaybackDocumentRepository.getInstance(PlaybackDocumentLocalDataSource.getInstance(), PlaybackDocumentRemoteDataSource.getInstance())
                .getDocumentList(info, new PlaybackDocumentDataSource.LoadDocumentCallback() {
                    public void onLoaded(WebinarInfo webinarInfo, List<MessageServer.MsgInfo> msgInfo) {
                        loaded.add(msgInfo);
                    }

                    public void onDataNotAvailable(String reason) {
                    }
                });
        assertEquals(8, loaded.get(0).size());
    }
}
