package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): invokes its action on the service's device and reports success or failure. A service the
 * device lacks (null) is refused.
 */
public abstract class ActionCallback implements Runnable {
    protected final ActionInvocation invocation;

    protected ActionCallback(ActionInvocation invocation) {
        this.invocation = invocation;
    }

    @Override
    public void run() {
        // Cling sends remote actions through a control point; this stub instead calls the device's
        // invoke method.
        String refusal = invocation.getService() == null ? "Service not found"
                : invocation.getService().getDevice().invoke(invocation);
        if (refusal == null)
            success(invocation);
        else
            failure(invocation, new UpnpResponse(UpnpResponse.ACTION_FAILED, refusal), refusal);
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
