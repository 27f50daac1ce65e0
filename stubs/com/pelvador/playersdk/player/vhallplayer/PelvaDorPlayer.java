package com.pelvador.playersdk.player.vhallplayer;

import android.os.SystemClock;
import android.view.Surface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the media player (a renderer, which can't run here). States: 1 idle, 2 preparing,
 * 3 buffering, 4 ready, 5 ended. prepare() makes it ready at once; while it plays, the position
 * advances with the clock, and seekTo moves it. Errors, video sizes and the duration are played by a
 * caller through playError, playVideoSize and playDuration.
 */
public class PelvaDorPlayer {
    /** The player made last, so that a caller can reach the one a watch holds. */
    public static PelvaDorPlayer last;
    private final RendererBuilder rendererBuilder;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile int playbackState = 1;
    private volatile boolean playWhenReady;
    private volatile long position;
    private volatile long playingSince;
    private long duration = -1;
    private boolean released;

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Builds the renderers for one address.
     */
    public interface RendererBuilder {
        String getUrl();
    }

    public PelvaDorPlayer(RendererBuilder rendererBuilder, String dataCollection) {
        this.rendererBuilder = rendererBuilder;
        last = this;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare() {
        playbackState = 4;
        stateChanged();
    }

    public void setSurface(Surface surface) {
    }

    public void setBackgrounded(boolean backgrounded) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        position = getCurrentPosition();
        playingSince = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        stateChanged();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return duration >= 0 && getCurrentPosition() >= duration ? 5 : playbackState;
    }

    public long getCurrentPosition() {
        if (playWhenReady && playbackState == 4)
            return position + SystemClock.elapsedRealtime() - playingSince;
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public void seekTo(long position) {
        this.position = position;
        playingSince = SystemClock.elapsedRealtime();
    }

    public void release() {
        released = true;
        playWhenReady = false;
        playbackState = 1;
    }

    public boolean isReleased() {
        return released;
    }

    public RendererBuilder getRendererBuilder() {
        return rendererBuilder;
    }

    public void playError(Exception e) {
        for (Listener listener : listeners)
            listener.onError(e);
    }

    public void playVideoSize(int width, int height) {
        for (Listener listener : listeners)
            listener.onVideoSizeChanged(width, height, 0, 1f);
    }

    public void playDuration(long duration) {
        this.duration = duration;
    }

    private void stateChanged() {
        for (Listener listener : listeners)
            listener.onStateChanged(playWhenReady, playbackState);
    }
}
