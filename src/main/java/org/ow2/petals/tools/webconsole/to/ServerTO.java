/*
 * Describes one container: its address and JMX credentials, its state and ports, its RMI settings,
 * and the lists of its components, service assemblies and shared library names. Callers pass the
 * address and credentials to ManagementServiceFactory.getService after turning jmxPort into an
 * Integer. getAllEndpoints flattens the endpoints of both component lists into one list.
 */
package org.ow2.petals.tools.webconsole.to;

import java.util.ArrayList;
import java.util.List;

/**
 * A server (container) of a domain: its connection details, its components, service assemblies and
 * shared libraries, and the RMI settings of the RMI component it may hold.
 */
public class ServerTO {
    private String host;
    /**
     * Kept as text; callers run Integer.valueOf on it, so a non-numeric value throws
     * NumberFormatException at that point.
     */
    private String jmxPort;
    private String jmxLogin;
    /**
     * Passed as-is, together with jmxLogin, to the JMXClient built by
     * ManagementServiceFactory.getService.
     */
    private String jmxPassword;
    private String name;
    private String description;
    private String state;
    private String domainName;
    private String tcpPort;
    private String networkBindPort;
    /**
     * The only numeric port; it stays 0 until setRmiPort is called.
     */
    private int rmiPort;
    private String rmiContext;

    /**
     * The four lists below have no setters, start empty and are returned live, so they are filled
     * by adding to what the getters return.
     */
    private List<ComponentTO> bindingComponents = new ArrayList<ComponentTO>();

    private List<ComponentTO> serviceEngines = new ArrayList<ComponentTO>();

    private List<ServiceAssemblyTO> serviceAssemblies = new ArrayList<ServiceAssemblyTO>();

    /**
     * Holds plain names, unlike the other lists, which hold transfer objects.
     */
    private List<String> sharedLibraries = new ArrayList<String>();

    /**
     * @return the endpoints of the binding components, then those of the service engines
     */
    public List<EndPointTO> getAllEndpoints() {
        // Builds a new list on each call, with binding-component endpoints first and duplicates
        // kept. A BC with endpoints a and b and an SE with c give [a, b, c]. The EndPointTO
        // objects themselves are shared with the components.
        final List<EndPointTO> endpoints = new ArrayList<EndPointTO>();
        for (final ComponentTO component : this.bindingComponents) {
            endpoints.addAll(component.getEndpoints());
        }
        for (final ComponentTO component : this.serviceEngines) {
            endpoints.addAll(component.getEndpoints());
        }
        return endpoints;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public String getJmxPort() {
        return this.jmxPort;
    }

    public void setJmxPort(final String jmxPort) {
        this.jmxPort = jmxPort;
    }

    public String getJmxLogin() {
        return this.jmxLogin;
    }

    public void setJmxLogin(final String jmxLogin) {
        this.jmxLogin = jmxLogin;
    }

    public String getJmxPassword() {
        return this.jmxPassword;
    }

    public void setJmxPassword(final String jmxPassword) {
        this.jmxPassword = jmxPassword;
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

    public String getState() {
        return this.state;
    }

    public void setState(final String state) {
        this.state = state;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public void setDomainName(final String domainName) {
        this.domainName = domainName;
    }

    public String getTcpPort() {
        return this.tcpPort;
    }

    public void setTcpPort(final String tcpPort) {
        this.tcpPort = tcpPort;
    }

    public String getNetworkBindPort() {
        return this.networkBindPort;
    }

    public void setNetworkBindPort(final String networkBindPort) {
        this.networkBindPort = networkBindPort;
    }

    public int getRmiPort() {
        return this.rmiPort;
    }

    public void setRmiPort(final int rmiPort) {
        this.rmiPort = rmiPort;
    }

    public String getRmiContext() {
        return this.rmiContext;
    }

    public void setRmiContext(final String rmiContext) {
        this.rmiContext = rmiContext;
    }

    public List<ComponentTO> getBindingComponents() {
        return this.bindingComponents;
    }

    public List<ComponentTO> getServiceEngines() {
        return this.serviceEngines;
    }

    public List<ServiceAssemblyTO> getServiceAssemblies() {
        return this.serviceAssemblies;
    }

    public List<String> getSharedLibraries() {
        return this.sharedLibraries;
    }
}
