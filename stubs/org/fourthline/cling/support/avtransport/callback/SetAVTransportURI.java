package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): gives an AVTransport service the URI to play and its metadata.
 */
public abstract class SetAVTransportURI extends ActionCallback {
    public SetAVTransportURI(Service service, String uri, String metadata) {
        // Sets no InstanceID input, unlike Cling's, which also sends instance 0.
        super(new ActionInvocation(service, "SetAVTransportURI"));
        invocation.setValue("CurrentURI", uri);
        invocation.setValue("CurrentURIMetaData", metadata);
    }
}
