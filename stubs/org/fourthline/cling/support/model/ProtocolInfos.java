package org.fourthline.cling.support.model;

import java.util.ArrayList;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): a list of protocol entries.
 */
public class ProtocolInfos extends ArrayList<ProtocolInfo> {
}
