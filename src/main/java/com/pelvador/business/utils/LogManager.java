/*
 * Static wrappers that write SDK log lines to Android's Log at info or error level.
 */
package com.pelvador.business.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class LogManager {
    public static void innerLog(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
