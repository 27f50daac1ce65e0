package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): starts an AVTransport service playing.
 */
public abstract class Play extends ActionCallback {
    public Play(Service service) {
        // Sets no Speed input, unlike Cling's, which sends speed 1.
        super(new ActionInvocation(service, "Play"));
    }
}
