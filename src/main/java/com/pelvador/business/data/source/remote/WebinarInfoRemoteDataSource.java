/*
 * Wraps the webinar endpoints as asynchronous calls. The info and dispatch requests go through
 * ServerApi.post, with the reply parsed into a WebinarInfo or left as a raw JsonObject, and
 * comment history goes through ChatServer.loadRecords. One shared instance, holding no state,
 * serves every caller.
 */
package com.pelvador.business.data.source.remote;

import com.google.gson.JsonObject;
import com.pelvador.business.ChatServer;
import com.pelvador.business.data.WebinarInfo;

public class WebinarInfoRemoteDataSource {
    private static final WebinarInfoRemoteDataSource INSTANCE = new WebinarInfoRemoteDataSource();

    public static WebinarInfoRemoteDataSource getInstance() {
        return INSTANCE;
    }

    /**
     * @param user_id 登录用户，未登录为 null
     */
    public void getWebinarInfo(String webinar_id, String user_id, ServerApi.Callback<WebinarInfo> callback) {
        ServerApi.post("webinar/info", WebinarInfo.class, callback, "webinar_id", webinar_id, "user_id", user_id);
    }

    /**
     * 调度：data holds "url" (a DisPatchUrl) and "token"
     */
    public void getDispatchUrl(WebinarInfo webinarInfo, ServerApi.Callback<JsonObject> callback) {
        // Both ids are read from the passed object, so a null webinarInfo throws before any
        // request is made.
        ServerApi.post("webinar/dispatch", JsonObject.class, callback, "webinar_id", webinarInfo.webinar_id, "join_id", webinarInfo.join_id);
    }

    public void getCommentHistory(String join_id, String webinar_id, String limit, String pos, ChatServer.ChatRecordCallback callback) {
        ChatServer.loadRecords("comment/history", callback, "join_id", join_id, "webinar_id", webinar_id, "limit", limit, "pos", pos);
    }
}
