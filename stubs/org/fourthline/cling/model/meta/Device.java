package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.ProtocolInfos;
import org.fourthline.cling.support.model.TransportInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README). A renderer (a device, such as a TV) can't be had, so this is a plain in-process one: it
 * lists the protocols it accepts, keeps the URI it was given and its transport state, and refuses
 * to play without a URI.
 */
public class Device {
    private final String[] sinkProtocols;
    private final List<Service> services = new ArrayList<>();
    private String currentURI;
    private String transportState = TransportInfo.NO_MEDIA_PRESENT;

    /**
     * @param sinkProtocols protocols it accepts, such as "http-get:*:video/mp4:*"
     * @param serviceTypes  the services it has
     */
    public Device(String[] sinkProtocols, ServiceType... serviceTypes) {
        this.sinkProtocols = sinkProtocols;
        for (ServiceType type : serviceTypes)
            services.add(new Service(this, type));
    }

    public Service findService(ServiceType serviceType) {
        for (Service service : services)
            if (service.getServiceType().equals(serviceType))
                return service;
        return null;
    }

    /**
     * Runs an action; returns null, or why it was refused.
     */
    public String invoke(ActionInvocation invocation) {
        switch (invocation.getActionName()) {
            case "GetProtocolInfo":
                ProtocolInfos sink = new ProtocolInfos();
                for (String protocol : sinkProtocols)
                    sink.add(new ProtocolInfo(protocol));
                invocation.setValue("Sink", sink);
                invocation.setValue("Source", new ProtocolInfos());
                return null;
            case "GetTransportInfo":
                invocation.setValue("TransportInfo", new TransportInfo(transportState, TransportInfo.OK));
                return null;
            // Only CurrentURI is checked; the metadata is ignored, and a new URI always resets the
            // state to STOPPED, even while playing.
            case "SetAVTransportURI":
                String uri = (String) invocation.getValue("CurrentURI");
                if (uri == null || uri.isEmpty())
                    return "No URI";
                currentURI = uri;
                transportState = TransportInfo.STOPPED;
                return null;
            case "Play":
                if (currentURI == null)
                    return "No media";
                transportState = TransportInfo.PLAYING;
                return null;
            default:
                return "Invalid action " + invocation.getActionName();
        }
    }

    public String getCurrentURI() {
        return currentURI;
    }

    public String getTransportState() {
        return transportState;
    }
}
