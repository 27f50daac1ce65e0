package org.fourthline.cling.model.types;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): a service type, equal by name.
 */
public class ServiceType {
    private final String type;

    public ServiceType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Compares by name only; Cling's also compares namespace and version.
        return o instanceof ServiceType && type.equals(((ServiceType) o).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
