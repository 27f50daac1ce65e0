/*
 * Receives a webinar's event messages by polling message/list after connect, and turns each item
 * into a MsgInfo on the main thread. Before the registered Callback sees a message, two side
 * effects run. A switch-video message is also given, both raw and as a field map, to the
 * process-wide SwitchVideoCallback. An end-of-live message stops the player set through
 * setmPlayLive. setWebinarInfo must be called before connect.
 */
package com.pelvador.business;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.remote.ServerApi;
import com.pelvador.vhalllive.playlive.PelvadorPlayLive;

import java.util.HashMap;

/**
 * 消息服务：接收活动的消息（翻页、白板、直播结束、切换分辨率等）
 */
public class MessageServer {
    /** 直播结束 */
    public static final int EVENT_OVER = 1;
    /** 切换分辨率 */
    public static final int EVENT_SWITCH_VIDEO = 2;
    private WebinarInfo webinarInfo;
    private Callback callback;
    private PelvadorPlayLive mPlayLive;
    private ServerApi.Poller poller;

    public interface Callback {
        /**
         * 收到消息，在主线程
         */
        void onEvent(MsgInfo msgInfo);
    }

    /**
     * Gson target for each polled item; created_at is in seconds, unlike ChatInfo.time.
     */
    public static class MsgInfo {
        public int event;
        /** 秒 */
        public int created_at;
        public String doc;
        public int page;
        public int showType;
        public Step step;
    }

    public static class Step {
        /** "doc/page" */
        public String pageID;
    }

    /**
     * 切换分辨率消息的接收者
     */
    public static class SwitchVideoCallback {
        /**
         * One receiver is shared by every MessageServer. Its commonCallback is read at each
         * message, so setting it later affects only later messages.
         */
        private static final SwitchVideoCallback INSTANCE = new SwitchVideoCallback();
        private CommonCallback commonCallback;

        public interface CommonCallback {
            /**
             * @param msg  消息原文
             * @param data 消息各字段
             */
            void onCommon(String msg, HashMap data);
        }

        public static SwitchVideoCallback getInstance() {
            return INSTANCE;
        }

        public void setCommonCallback(CommonCallback commonCallback) {
            this.commonCallback = commonCallback;
        }
    }

    public void setWebinarInfo(WebinarInfo webinarInfo) {
        this.webinarInfo = webinarInfo;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * @param mPlayLive 直播结束时停止的播放器
     */
    public void setmPlayLive(PelvadorPlayLive mPlayLive) {
        this.mPlayLive = mPlayLive;
    }

    /**
     * 开始接收活动的新消息
     */
    public void connect() {
        // Stops any earlier poller first, so at most one runs per MessageServer.
        disconnect();
        poller = new ServerApi.Poller("message/list", webinarInfo.webinar_id, new ServerApi.Poller.Listener() {
            @Override
            public void onItem(JsonObject item) {
                Gson gson = new Gson();
                MsgInfo msgInfo = gson.fromJson(item, MsgInfo.class);
                SwitchVideoCallback.CommonCallback commonCallback = SwitchVideoCallback.getInstance().commonCallback;
                // Gson reads an untyped HashMap with numbers as Double, so a page of 3 arrives in
                // the map as 3.0.
                if (msgInfo.event == EVENT_SWITCH_VIDEO && commonCallback != null)
                    commonCallback.onCommon(item.toString(), gson.fromJson(item, HashMap.class));
                // Runs after the switch hook and before the Callback, so the Callback sees the
                // player already stopped.
                if (msgInfo.event == EVENT_OVER && mPlayLive != null)
                    mPlayLive.stopPlay();
                if (callback != null)
                    callback.onEvent(msgInfo);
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
}
