package org.fourthline.cling.support.model;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): a renderer's transport state and status.
 */
public class TransportInfo {
    /**
     * States and status are plain strings here, while Cling's TransportInfo uses TransportState
     * and TransportStatus enums.
     */
    public static final String NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT";
    public static final String STOPPED = "STOPPED";
    public static final String PLAYING = "PLAYING";
    public static final String OK = "OK";
    private final String currentTransportState;
    private final String currentTransportStatus;

    public TransportInfo(String currentTransportState, String currentTransportStatus) {
        this.currentTransportState = currentTransportState;
        this.currentTransportStatus = currentTransportStatus;
    }

    public String getCurrentTransportState() {
        return currentTransportState;
    }

    public String getCurrentTransportStatus() {
        return currentTransportStatus;
    }
}
