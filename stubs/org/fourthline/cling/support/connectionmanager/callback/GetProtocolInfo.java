package org.fourthline.cling.support.connectionmanager.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.ProtocolInfos;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): asks a ConnectionManager service which protocols it takes (sink) and gives (source).
 */
public abstract class GetProtocolInfo extends ActionCallback {
    public GetProtocolInfo(Service service) {
        super(new ActionInvocation(service, "GetProtocolInfo"));
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Casts ready lists; Cling parses the Sink and Source strings and reports a failure when
        // parsing fails.
        received(invocation, (ProtocolInfos) invocation.getValue("Sink"), (ProtocolInfos) invocation.getValue("Source"));
    }

    public abstract void received(ActionInvocation invocation, ProtocolInfos sinkProtocolInfos, ProtocolInfos sourceProtocolInfos);
}
