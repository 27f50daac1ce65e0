package org.fourthline.cling.controlpoint;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): runs each action at once, in process.
 */
public class ControlPoint {
    /**
     * Returns nothing, unlike Cling, whose execute returns a Future for the pending call.
     */
    public void execute(ActionCallback callback) {
        callback.run();
    }
}
