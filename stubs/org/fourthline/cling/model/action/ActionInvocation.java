package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for part of the UPnP library (not served by any registry here; see README): an action's name, service, input and output values.
 */
public class ActionInvocation {
    private final Service service;
    private final String actionName;
    /**
     * One map holds both input and output values, so an output overwrites an input of the same
     * name; Cling's invocation keeps them apart.
     */
    private final Map<String, Object> values = new HashMap<>();

    public ActionInvocation(Service service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public Service getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }
}
