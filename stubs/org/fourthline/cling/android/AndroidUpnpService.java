package org.fourthline.cling.android;

import org.fourthline.cling.controlpoint.ControlPoint;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): the app's UPnP service, handed in by the app.
 */
public interface AndroidUpnpService {
    /**
     * Cling's interface also has get, getConfiguration and getRegistry; this stub offers only
     * getControlPoint.
     */
    ControlPoint getControlPoint();
}
