/*
 * Wraps one Cling renderer device, reached through getDevice, for the cast controller to target.
 */
package com.pelvador.business_support.dlna;

import org.fourthline.cling.model.meta.Device;

/**
 * 投屏设备（渲染器）
 */
public class DeviceDisplay {
    private final Device device;

    public DeviceDisplay(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
