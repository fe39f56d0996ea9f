/*
 * Holds one component's name, state, type and endpoint list. ServerTO keeps binding components and
 * engines in separate lists of these and merges their endpoints in getAllEndpoints.
 */
package org.ow2.petals.tools.webconsole.to;

import java.util.ArrayList;
import java.util.List;

/**
 * A component of a server: a binding component or a service engine, with its endpoints.
 */
public class ComponentTO {

    /**
     * Values meant for type; setType does not check against them.
     */
    public static final String BC_TYPE = "BC";

    public static final String SE_TYPE = "SE";

    private String name;

    private String state;

    private String type;

    /**
     * Starts empty, and the getter hands out the live list, so callers add endpoints to it
     * directly; setEndpoints swaps the whole list.
     */
    private List<EndPointTO> endpoints = new ArrayList<EndPointTO>();

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getState() {
        return this.state;
    }

    public void setState(final String state) {
        this.state = state;
    }

    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public List<EndPointTO> getEndpoints() {
        return this.endpoints;
    }

    public void setEndpoints(final List<EndPointTO> endpoints) {
        this.endpoints = endpoints;
    }
}
