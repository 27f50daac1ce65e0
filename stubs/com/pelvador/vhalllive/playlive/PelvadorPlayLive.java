package com.pelvador.vhalllive.playlive;

import com.pelvador.vhalllive.common.LiveParam;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native live player (a renderer, which can't run here). It keeps what it is
 * handed; the stream's events are played by a caller through playEvent().
 */
public class PelvadorPlayLive {
    /** The player made last, so that a caller can reach the one a watch holds. */
    public static PelvadorPlayLive last;
    private PelvadorPlayEventDelegate delegate;
    private LiveParam.WatchParam watchParam;
    private String monitorLogParam;
    private GLPlayInterface playView;
    private final List<String> urls = new ArrayList<>();
    private boolean watching;

    public interface PelvadorPlayEventDelegate {
        void onEvent(int eventType, String data);
    }

    public PelvadorPlayLive() {
        last = this;
    }

    public void setPelvadorPlayEventDelegate(PelvadorPlayEventDelegate delegate) {
        this.delegate = delegate;
    }

    public void setWatchParam(LiveParam.WatchParam watchParam) {
        this.watchParam = watchParam;
    }

    public void setMonitorLogParam(String monitorLogParam) {
        this.monitorLogParam = monitorLogParam;
    }

    public void setPlayView(GLPlayInterface playView) {
        this.playView = playView;
    }

    /**
     * @param urlArray JSON array of the stream's addresses
     * @return 0 when watching starts, -1 for no or unreadable addresses
     */
    public int startPlay(String urlArray) {
        urls.clear();
        watching = false;
        if (urlArray == null)
            return -1;
        try {
            JSONArray array = new JSONArray(urlArray);
            for (int i = 0; i < array.length(); i++)
                urls.add(array.getString(i));
        } catch (JSONException e) {
            return -1;
        }
        watching = !urls.isEmpty();
        return watching ? 0 : -1;
    }

    public void stopPlay() {
        watching = false;
    }

    public boolean getIsWatching() {
        return watching;
    }

    /**
     * Plays a stream event, as the native player would report it.
     */
    public void playEvent(int eventType, String data) {
        delegate.onEvent(eventType, data);
    }

    public List<String> getUrls() {
        return urls;
    }

    public LiveParam.WatchParam getWatchParam() {
        return watchParam;
    }

    public String getMonitorLogParam() {
        return monitorLogParam;
    }

    public GLPlayInterface getPlayView() {
        return playView;
    }
}
