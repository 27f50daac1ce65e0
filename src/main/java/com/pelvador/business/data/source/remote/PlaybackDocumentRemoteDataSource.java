/*
 * Loads a webinar's document events from the platform server by posting its webinar_id to
 * document/list and reading the answer's data as a MsgInfo list.
 */
package com.pelvador.business.data.source.remote;

import com.google.gson.reflect.TypeToken;
import com.pelvador.business.MessageServer;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.PlaybackDocumentDataSource;

import java.util.List;

public class PlaybackDocumentRemoteDataSource implements PlaybackDocumentDataSource {
    private static final PlaybackDocumentRemoteDataSource INSTANCE = new PlaybackDocumentRemoteDataSource();

    public static PlaybackDocumentRemoteDataSource getInstance() {
        return INSTANCE;
    }

    @Override
    public void getDocumentList(final WebinarInfo webinarInfo, final LoadDocumentCallback callback) {
        // The TypeToken subclass keeps the element type, so Gson builds MsgInfo objects.
        ServerApi.post("document/list", new TypeToken<List<MessageServer.MsgInfo>>() {
        }.getType(), new ServerApi.Callback<List<MessageServer.MsgInfo>>() {
            @Override
            public void onSuccess(List<MessageServer.MsgInfo> data) {
                callback.onLoaded(webinarInfo, data);
            }

            @Override
            public void onError(int code, String msg) {
                // Only the message is passed on. The code, including ServerApi.CODE_NETWORK, is
                // dropped, so callers cannot tell a network failure from a refusal.
                callback.onDataNotAvailable(msg);
            }
        }, "webinar_id", webinarInfo.webinar_id);
    }
}
