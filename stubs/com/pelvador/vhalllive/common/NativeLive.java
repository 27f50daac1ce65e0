package com.pelvador.vhalllive.common;

/**
 * Stand-in for the native live library's token call (native code, which can't be had here): it
 * passes the token on unchanged.
 */
public class NativeLive {
    public static String TokenTransition(String token) {
        return token;
    }
}
