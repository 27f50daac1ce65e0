package org.fourthline.cling.model.message;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): the status of a refused action.
 */
public class UpnpResponse {
    public static final int ACTION_FAILED = 501;
    private final int statusCode;
    private final String statusMessage;

    public UpnpResponse(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return statusCode + " " + statusMessage;
    }
}
