/*
 * Holds a domain's settings and its server list. It finds a server by name for
 * InstallServiceAssemblyBBean.beginInstall and AddWSDLUIBean.loadInternalService, which then read
 * that server's JMX details.
 */
package org.ow2.petals.tools.webconsole.to;

import java.util.ArrayList;
import java.util.List;

/**
 * A domain of the topology and the servers (containers) it holds.
 */
public class DomainTO {

    private String name;

    private String description;

    private String mode;

    private String topologyType;

    /**
     * Stays false until set.
     */
    private boolean networkSynchronized;

    /**
     * Has no setter; it starts empty and is filled through the live list that getServers returns.
     */
    private List<ServerTO> servers = new ArrayList<ServerTO>();

    /**
     * @return the first server of the domain with that name, or null
     */
    public ServerTO findServer(final String serverName) {
        // Scans linearly, comparing names with equals. A null serverName finds nothing, and when
        // two servers share a name the earlier one wins.
        for (final ServerTO server : this.servers) {
            if (server.getName().equals(serverName)) {
                return server;
            }
        }
        return null;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getMode() {
        return this.mode;
    }

    public void setMode(final String mode) {
        this.mode = mode;
    }

    public String getTopologyType() {
        return this.topologyType;
    }

    public void setTopologyType(final String topologyType) {
        this.topologyType = topologyType;
    }

    public boolean isNetworkSynchronized() {
        return this.networkSynchronized;
    }

    public void setNetworkSynchronized(final boolean networkSynchronized) {
        this.networkSynchronized = networkSynchronized;
    }

    public List<ServerTO> getServers() {
        return this.servers;
    }
}
