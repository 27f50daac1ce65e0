/*
 * Contract for loading a webinar's document events. An implementation answers once, with either
 * the event list or a reason it has none.
 */
package com.pelvador.business.data.source;

import com.pelvador.business.MessageServer;
import com.pelvador.business.data.WebinarInfo;

import java.util.List;

/**
 * 回放文档（翻页、白板）事件数据
 */
public interface PlaybackDocumentDataSource {
    interface LoadDocumentCallback {
        void onLoaded(WebinarInfo webinarInfo, List<MessageServer.MsgInfo> msgInfo);

        void onDataNotAvailable(String reason);
    }

    void getDocumentList(WebinarInfo webinarInfo, LoadDocumentCallback callback);
}
