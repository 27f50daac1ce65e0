package com.pelvador.playersdk.player.util;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the media player's helpers (see README).
 */
public class Util {
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
