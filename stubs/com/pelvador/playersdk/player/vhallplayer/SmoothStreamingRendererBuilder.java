package com.pelvador.playersdk.player.vhallplayer;

import android.content.Context;

/**
 * Stand-in for the media player's renderer builder (see PelvaDorPlayer): it keeps its address.
 */
public class SmoothStreamingRendererBuilder implements PelvaDorPlayer.RendererBuilder {
    private final String url;

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url, SmoothStreamingTestMediaDrmCallback drmCallback) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
