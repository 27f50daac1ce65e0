package org.fourthline.cling.model.types;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): a standard (UDA) service type.
 */
public class UDAServiceType extends ServiceType {
    /**
     * Keeps no version, unlike Cling's, which defaults to version 1.
     */
    public UDAServiceType(String type) {
        super(type);
    }
}
