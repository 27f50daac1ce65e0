/*
 * Sits between the caller and two sources, reached through one getDocumentList call. A hit in the
 * local map is answered synchronously on the calling thread. A miss starts the remote request, and
 * the caller hears back later, after the list has been stored.
 */
package com.pelvador.business.data.source;

import com.pelvador.business.MessageServer;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.local.PlaybackDocumentLocalDataSource;
import com.pelvador.business.data.source.remote.PlaybackDocumentRemoteDataSource;

import java.util.List;

/**
 * Answers from the loaded lists first; a webinar not loaded yet is fetched and kept.
 */
public class PlaybackDocumentRepository implements PlaybackDocumentDataSource {
    private static PlaybackDocumentRepository INSTANCE;
    private final PlaybackDocumentLocalDataSource local;
    private final PlaybackDocumentRemoteDataSource remote;

    private PlaybackDocumentRepository(PlaybackDocumentLocalDataSource local, PlaybackDocumentRemoteDataSource remote) {
        this.local = local;
        this.remote = remote;
    }

    /**
     * A singleton: the arguments matter only on the first call and are ignored afterwards.
     */
    public static PlaybackDocumentRepository getInstance(PlaybackDocumentLocalDataSource local, PlaybackDocumentRemoteDataSource remote) {
        if (INSTANCE == null)
            INSTANCE = new PlaybackDocumentRepository(local, remote);
        return INSTANCE;
    }

    @Override
    public void getDocumentList(final WebinarInfo webinarInfo, final LoadDocumentCallback callback) {
        local.getDocumentList(webinarInfo, new LoadDocumentCallback() {
            @Override
            public void onLoaded(WebinarInfo info, List<MessageServer.MsgInfo> msgInfo) {
                callback.onLoaded(info, msgInfo);
            }

            @Override
            public void onDataNotAvailable(String reason) {
                remote.getDocumentList(webinarInfo, new LoadDocumentCallback() {
                    @Override
                    public void onLoaded(WebinarInfo info, List<MessageServer.MsgInfo> msgInfo) {
                        // Stored under the webinar_id of the info the remote source returns, which
                        // is the info passed in, so the next call for this webinar needs no
                        // request. Failures store nothing, so a later call retries.
                        local.saveDocumentList(info.webinar_id, msgInfo);
                        callback.onLoaded(info, msgInfo);
                    }

                    @Override
                    public void onDataNotAvailable(String reason) {
                        callback.onDataNotAvailable(reason);
                    }
                });
            }
        });
    }
}
