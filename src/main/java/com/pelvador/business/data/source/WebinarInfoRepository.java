/*
 * Singleton front for webinar requests. Webinar info, stream dispatch and comment history are each
 * passed unchanged to the remote source, together with the caller's callback.
 */
package com.pelvador.business.data.source;

import com.google.gson.JsonObject;
import com.pelvador.business.ChatServer;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.remote.ServerApi;
import com.pelvador.business.data.source.remote.WebinarInfoRemoteDataSource;

public class WebinarInfoRepository {
    private static WebinarInfoRepository INSTANCE;
    private final WebinarInfoRemoteDataSource remote;

    private WebinarInfoRepository(WebinarInfoRemoteDataSource remote) {
        this.remote = remote;
    }

    /**
     * Only the first call's remote source is kept; later arguments are ignored.
     */
    public static WebinarInfoRepository getInstance(WebinarInfoRemoteDataSource remote) {
        if (INSTANCE == null)
            INSTANCE = new WebinarInfoRepository(remote);
        return INSTANCE;
    }

    public void getWebinarInfo(String webinar_id, String user_id, ServerApi.Callback<WebinarInfo> callback) {
        remote.getWebinarInfo(webinar_id, user_id, callback);
    }

    public void getDispatchUrl(WebinarInfo webinarInfo, ServerApi.Callback<JsonObject> callback) {
        remote.getDispatchUrl(webinarInfo, callback);
    }

    /**
     * limit and pos are strings passed to the remote source as given, and results land in a
     * ChatRecordCallback.
     */
    public void getCommentHistory(String join_id, String webinar_id, String limit, String pos, ChatServer.ChatRecordCallback callback) {
        remote.getCommentHistory(join_id, webinar_id, limit, pos, callback);
    }
}
