package com.pelvador.playersdk.player.vhallplayer;

/**
 * Stand-in for the media player's DRM callback (see README): the stand-in player decrypts nothing.
 */
public class SmoothStreamingTestMediaDrmCallback {
}
