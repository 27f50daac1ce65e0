package com.pelvador.playersdk.player.vhallplayer;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the media player's renderer builder (see PelvaDorPlayer): it keeps its address.
 */
public class ExtractorRendererBuilder implements PelvaDorPlayer.RendererBuilder {
    private final String url;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.url = uri.toString();
    }

    @Override
    public String getUrl() {
        return url;
    }
}
