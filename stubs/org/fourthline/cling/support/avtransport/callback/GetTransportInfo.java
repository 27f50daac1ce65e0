package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.TransportInfo;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): asks an AVTransport service for its transport state.
 */
public abstract class GetTransportInfo extends ActionCallback {
    public GetTransportInfo(Service service) {
        super(new ActionInvocation(service, "GetTransportInfo"));
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Reads a ready TransportInfo from the invocation; Cling builds it from the action's
        // output arguments.
        received(invocation, (TransportInfo) invocation.getValue("TransportInfo"));
    }

    public abstract void received(ActionInvocation invocation, TransportInfo transportInfo);
}
