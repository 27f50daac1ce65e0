package org.fourthline.cling.support.model;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): one protocol entry, "protocol:network:contentFormat:additionalInfo".
 */
public class ProtocolInfo {
    private final String contentFormat;

    public ProtocolInfo(String s) {
        String[] parts = s.split(":");
        // Short strings give an empty format here; Cling's parser throws on fewer than four parts.
        contentFormat = parts.length > 2 ? parts[2] : "";
    }

    public String getContentFormat() {
        return contentFormat;
    }
}
