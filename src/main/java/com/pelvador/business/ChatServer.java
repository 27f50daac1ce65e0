/*
 * Connects a webinar's chat to the platform server. After setWebinarInfo, connect starts a
 * ServerApi.Poller on chat/list, and each polled item is parsed into a ChatInfo and handed to the
 * Callback on the main thread; disconnect stops the poller. Chat, custom and question messages go
 * out as form posts through send. Chat history comes back as a ChatInfo list through loadRecords.
 * The webinar info is shared by every method and must be set before connect, which reads its
 * webinar_id.
 */
package com.pelvador.business;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.remote.ServerApi;

import java.util.List;

/**
 * 聊天服务：发送聊天、自定义消息与问答，接收活动的新聊天消息，获取聊天记录
 */
public class ChatServer {
    /**
     * Sent as the event field of chat messages; sendCustom sends EVENT_CUSTOM instead.
     */
    public static final String EVENT_CHAT = "msg";
    public static final String EVENT_CUSTOM = "custom";
    /** 不显示全部时取最近的条数 */
    private static final int RECORD_PAGE = 20;
    private WebinarInfo webinarInfo;
    private Callback callback;
    private ServerApi.Poller poller;

    public interface Callback {
        /**
         * 收到聊天消息（event 为 EVENT_CHAT）或自定义消息（EVENT_CUSTOM），在主线程
         */
        void onChatServerMessage(ChatInfo chatInfo);
    }

    public interface ChatRecordCallback {
        void onDataLoaded(List<ChatInfo> list);

        void onFailed(int errorcode, String messaage);
    }

    /**
     * Filled by Gson from each polled item and each history entry, so its field names must match
     * the server's JSON keys.
     */
    public static class ChatInfo {
        public String user_id;
        public String event;
        public String content;
        /** 发送时间，毫秒 */
        public long time;
    }

    public void setWebinarInfo(WebinarInfo webinarInfo) {
        this.webinarInfo = webinarInfo;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 开始接收活动的新消息
     */
    public void connect() {
        // A Poller thread cannot be restarted, so any running one is shut down and a fresh one is
        // built; calling connect twice still leaves a single poller.
        disconnect();
        poller = new ServerApi.Poller("chat/list", webinarInfo.webinar_id, new ServerApi.Poller.Listener() {
            @Override
            public void onItem(JsonObject item) {
                if (callback != null)
                    callback.onChatServerMessage(new Gson().fromJson(item, ChatInfo.class));
            }
        });
        poller.start();
    }

    public void disconnect() {
        if (poller != null) {
            poller.shutdown();
            poller = null;
        }
    }

    public void sendChat(String content, RequestCallback callback) {
        // Chat and custom messages are sent as the webinar's join_id. The null check only avoids a
        // dereference here, and send then reports the missing info.
        send("chat/send", EVENT_CHAT, webinarInfo == null ? null : webinarInfo.join_id, content, callback);
    }

    public void sendCustom(String content, RequestCallback callback) {
        send("chat/send", EVENT_CUSTOM, webinarInfo == null ? null : webinarInfo.join_id, content, callback);
    }

    public void sendQuestion(String userId, String content, RequestCallback callback) {
        // Questions carry no event, and call leaves null values out of the body, so no event field
        // is posted.
        send("question/send", null, userId, content, callback);
    }

    private void send(String path, String event, String userId, String content, RequestCallback callback) {
        if (webinarInfo == null) {
            // Without webinar info no request is made, and 20001 reaches the callback at once on
            // the caller's thread, not later on the main thread.
            PelvadorCallback.ErrorCallback(callback, 20001, "获取视频信息失败！");
            return;
        }
        ServerApi.send(path, callback, "webinar_id", webinarInfo.webinar_id, "user_id", userId, "event", event, "content", content);
    }

    /**
     * @param show_all 全部记录，否则最近 20 条
     */
    public void acquireChatRecord(boolean show_all, ChatRecordCallback callback) {
        if (webinarInfo == null) {
            callback.onFailed(20001, "获取视频信息失败！");
            return;
        }
        // With show_all the limit is null and left out of the request; otherwise it is "20".
        loadRecords("chat/history", callback, "webinar_id", webinarInfo.webinar_id, "limit", show_all ? null : String.valueOf(RECORD_PAGE));
    }

    /**
     * Loads a list of ChatInfo from path and hands it to callback.
     */
    public static void loadRecords(String path, final ChatRecordCallback callback, String... params) {
        // The anonymous TypeToken subclass keeps List<ChatInfo> at runtime, so Gson builds
        // ChatInfo items rather than maps.
        ServerApi.post(path, new TypeToken<List<ChatInfo>>() {
        }.getType(), new ServerApi.Callback<List<ChatInfo>>() {
            @Override
            public void onSuccess(List<ChatInfo> data) {
                callback.onDataLoaded(data);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailed(code, msg);
            }
        }, params);
    }
}
