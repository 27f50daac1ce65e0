package com.pelvador.vhalllive.common;

/**
 * Stand-in for the native live player's parameters (see README): plain values with defaults.
 */
public class LiveParam {
    public static WatchParam getWarchParam() {
        return new WatchParam();
    }

    public static class WatchParam {
        /** ms */
        public int buffer_time = 2000;
        public int watch_reconnect_times = 5;
        /** ms */
        public int watch_timeout = 5000;
    }
}
