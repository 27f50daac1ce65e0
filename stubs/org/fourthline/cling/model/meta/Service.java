package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): a service of a device.
 */
public class Service {
    private final Device device;
    private final ServiceType serviceType;

    Service(Device device, ServiceType serviceType) {
        this.device = device;
        this.serviceType = serviceType;
    }

    public Device getDevice() {
        return device;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }
}
