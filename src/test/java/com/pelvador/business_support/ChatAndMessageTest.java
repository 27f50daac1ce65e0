/*
 * Covers the chat, custom, question and message channels of a live watch. Each watch records
 * incoming chat as "event:content" and message events by number, in lists the test shares. Sends
 * go through the SDK and are checked with Platform.Result, while receiving needs connectChatServer
 * or connectMsgServer and a poll the server has seen. The disconnect checks send once more, let
 * time pass, drain the looper and confirm that nothing new arrived.
 */
package com.pelvador.business_support;

import static com.pelvador.business_support.Platform.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.pelvador.business.ChatServer;
import com.pelvador.business.MessageServer;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.data.source.remote.ServerApi;
import com.pelvador.vhalllive.playlive.PelvadorPlayLive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatAndMessageTest extends Platform {
    final List<String> chats = new ArrayList<>();
    final List<Integer> messages = new ArrayList<>();

    WatchLive watch(String webinarId) throws Exception {
        // build must accept a null event callback, and the chat and message callbacks still fire.
        WatchLive live = new WatchLive.Builder().context(context)
                .chatCallback(chatInfo -> chats.add(chatInfo.event + ":" + chatInfo.content))
                .messageCallback(msgInfo -> messages.add(msgInfo.event))
                .callback(null).build();
        if (webinarId != null)
            assertEquals("ok", init(webinarId, live));
        return live;
    }

    static void send(WatchLive from, String content) throws Exception {
        Platform.Result result = new Platform.Result();
        from.sendChat(content, result);
        assertEquals("ok", result.get());
    }

    static void present(int event) throws Exception {
        Platform.Result result = new Platform.Result();
        // Pushes a message event into webinar 501 directly through ServerApi.send, without any
        // watch object.
        ServerApi.send("message/send", result, "webinar_id", "501", "event", String.valueOf(event));
        assertEquals("ok", result.get());
    }

    WatchLive connectedToChat() throws Exception {
        WatchLive live = watch("501");
        live.connectChatServer();
        // Waits until the server has seen a chat poll for 501, so later sends do not race the
        // connection.
        await(() -> server.polled("chat", "501"));
        return live;
    }

    @Test
    public void chat() throws Exception {
        Platform.Result early = new Platform.Result();
        watch(null).sendChat("too early", early);
        // Sending before any webinar is loaded fails with 20001.
        assertEquals("20001", early.get());

        WatchLive live = connectedToChat();
        WatchLive other = watch("501");
        send(other, "hello");
        send(other, "again");
        // The sender's own message comes back through its own chat channel too, in send order
        // after the others.
        send(live, "mine");
        await(() -> chats.size() == 3);
        assertEquals(Arrays.asList("msg:hello", "msg:again", "msg:mine"), chats);

        live.disconnectChatServer();
        send(other, "late");
        // Gives a late delivery time to arrive before the looper is drained once; the count must
        // stay at 3.
        Thread.sleep(300);
        await(() -> true);
        assertEquals(3, chats.size());
    }

    @Test
    public void custom() throws Exception {
        WatchLive live = connectedToChat();
        Platform.Result result = new Platform.Result();
        watch("501").sendCustom("{\"gift\":1}", result);
        assertEquals("ok", result.get());
        await(() -> chats.size() == 1);
        assertEquals("custom:{\"gift\":1}", chats.get(0));
        live.disconnectChatServer();
    }

    @Test
    public void question() throws Exception {
        WatchLive live = watch("501");
        Platform.Result signedOut = new Platform.Result();
        live.sendQuestion("why?", signedOut);
        Platform.Result login = new Platform.Result();
        PelvadorSDK.login("viewer", "secret", login);
        assertEquals("ok", login.get());
        // The signed-out question gets no outcome at all, not even an error, and nothing is
        // posted, even after a login completes.
        assertNull(signedOut.outcome);
        assertTrue(server.posted("question", "501").isEmpty());

        Platform.Result signedIn = new Platform.Result();
        live.sendQuestion("how?", signedIn);
        assertEquals("ok", signedIn.get());
        // The question carries the logged-in user's id, which is u100 in stubs/platform-data.json.
        assertEquals("u100", server.posted("question", "501").get(0).get("user_id").getAsString());
        assertEquals("how?", server.posted("question", "501").get(0).get("content").getAsString());
    }

    @Test
    public void chatHistory() throws Exception {
        WatchLive live = watch("501");
        // Sends 21 messages, one more than the first page returns.
        for (int i = 0; i < 21; i++)
            send(live, "m" + i);
        List<List<ChatServer.ChatInfo>> records = new ArrayList<>();
        List<Integer> failures = new ArrayList<>();
        ChatServer.ChatRecordCallback callback = new ChatServer.ChatRecordCallback() {
            public void onDataLoaded(List<ChatServer.ChatInfo> list) {
                records.add(list);
            }

            public void onFailed(int errorcode, String messaage) {
                failures.add(errorcode);
            }
        };
        live.acquireChatRecord(false, callback);
        await(() -> records.size() == 1);
        live.acquireChatRecord(true, callback);
        await(() -> records.size() == 2);
        // The call passing false got the newest 20, so m0 is missing, and the call passing true
        // got all 21, starting at m0.
        assertEquals(20, records.get(0).size());
        assertEquals("m1", records.get(0).get(0).content);
        assertEquals(21, records.get(1).size());
        assertEquals("m0", records.get(1).get(0).content);

        server.stop();
        live.acquireChatRecord(true, callback);
        await(() -> failures.size() == 1);
        // With the server stopped, the failure arrives as ServerApi.CODE_NETWORK.
        assertEquals(Integer.valueOf(ServerApi.CODE_NETWORK), failures.get(0));
    }

    @Test
    public void messages() throws Exception {
        WatchLive early = watch(null);
        // Connecting and disconnecting with no webinar loaded must not throw.
        early.connectMsgServer();
        early.disconnectMsgServer();

        WatchLive live = watch("501");
        // The player this watch created, read from the static last field before start.
        PelvadorPlayLive player = PelvadorPlayLive.last;
        live.start();
        await(() -> player.getIsWatching());
        live.connectMsgServer();
        await(() -> server.polled("message", "501"));
        present(6);
        // After EVENT_SWITCH_VIDEO, setDefinition to HD must still move the player's first URL to
        // the _hd variant.
        present(MessageServer.EVENT_SWITCH_VIDEO);
        await(() -> messages.size() == 2);
        assertEquals(Arrays.asList(6, MessageServer.EVENT_SWITCH_VIDEO), messages);
        live.setDefinition(WatchLive.DPI_HD);
        await(() -> player.getUrls().get(0).endsWith("_hd"));

        present(MessageServer.EVENT_OVER);
        // EVENT_OVER stops the player as well as reaching the callback.
        await(() -> !player.getIsWatching());

        live.disconnectMsgServer();
        present(6);
        Thread.sleep(300);
        await(() -> true);
        // The three events are 6, EVENT_SWITCH_VIDEO and EVENT_OVER; the 6 sent after disconnect
        // is never counted.
        assertEquals(3, messages.size());
    }
}
