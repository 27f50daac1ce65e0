/*
 * Process-wide in-memory store of document events, keyed by webinar_id. The repository fills it
 * after remote loads and reads it back before making any request.
 */
package com.pelvador.business.data.source.local;

import com.pelvador.business.MessageServer;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.PlaybackDocumentDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each webinar's loaded document events in memory.
 */
public class PlaybackDocumentLocalDataSource implements PlaybackDocumentDataSource {
    private static final PlaybackDocumentLocalDataSource INSTANCE = new PlaybackDocumentLocalDataSource();
    private final Map<String, List<MessageServer.MsgInfo>> documents = new HashMap<>();

    public static PlaybackDocumentLocalDataSource getInstance() {
        return INSTANCE;
    }

    @Override
    public void getDocumentList(WebinarInfo webinarInfo, LoadDocumentCallback callback) {
        // Answers synchronously. Only a missing key counts as not loaded, so a stored empty list
        // is still a hit.
        List<MessageServer.MsgInfo> list = documents.get(webinarInfo.webinar_id);
        if (list == null)
            callback.onDataNotAvailable("not loaded yet");
        else
            callback.onLoaded(webinarInfo, list);
    }

    public void saveDocumentList(String webinar_id, List<MessageServer.MsgInfo> list) {
        // Replaces any list already kept for the same webinar.
        documents.put(webinar_id, list);
    }
}
