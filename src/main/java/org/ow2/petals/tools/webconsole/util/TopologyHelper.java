/*
 * Builds a domain view for the console from a flat topology: a set of string maps, each tagged by
 * a "type" key ("domain", "subdomain" or "container"). getDomain turns container maps into
 * ServerTO objects and subdomain maps into DomainTO objects. It then finds the subdomain whose
 * server matches the given host, JMX port, login and password, and attaches that subdomain's
 * servers. Finally it connects to each attached server through a ManagementService and fills in
 * its binding components, engines, service assemblies, shared libraries and per-component
 * endpoints.
 */
package org.ow2.petals.tools.webconsole.util;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;
import javax.xml.namespace.QName;

import org.ow2.petals.jmx.exception.ComponentErrorException;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.ow2.petals.tools.webconsole.services.management.ManagementService;
import org.ow2.petals.tools.webconsole.services.management.ManagementServiceFactory;
import org.ow2.petals.tools.webconsole.to.ComponentTO;
import org.ow2.petals.tools.webconsole.to.DomainTO;
import org.ow2.petals.tools.webconsole.to.EndPointTO;
import org.ow2.petals.tools.webconsole.to.ServerTO;
import org.ow2.petals.tools.webconsole.to.ServiceAssemblyTO;

/**
 * <p>
 * A set of static methods used to manage the Domain Topology.
 * </p>
 * 
 * @see DomainTO
 * @see ServerTO
 * @see ComponentTO
 * @see ServiceAssemblyTO
 */
public class TopologyHelper {
    /**
     * <p>
     * Method used to retrieve the topology for a server knowing its details 
     * like the hostName, the JmxRMIPort, the login and the password
     * </p>
     * 
     * @param topology
     *            the set Map describing the topology.
     * @param host
     *            the host of the server.
     * @param port
     *            the JMX port of the server.
     * @param login
     *            the JMX login of the server.
     * @param password
     *            the JMX password of the server.
     * @return the DomainTO describing the domain of the server.
     * @throws PetalsServiceException 
     * @throws UnknownHostException 
     */
    public static DomainTO getDomain(final Set<Map<String, String>> topology, String host, Integer port, String login, String password) throws PetalsServiceException, UnknownHostException {
        // The domain mode comes from entries typed "domain". If several exist, the last one seen
        // in the set's iteration wins; with none, the mode stays null.
        final Iterator<Map<String, String>> entitiesIt = topology.iterator();
        Map<String, String> entitiesPropertiesMap;
        String domainMode = null;
        while (entitiesIt.hasNext()) {
            entitiesPropertiesMap = entitiesIt.next();
            if (entitiesPropertiesMap.containsKey("type")
                    && entitiesPropertiesMap.get("type").equals("domain")) {
                domainMode = entitiesPropertiesMap.get("domainMode");
            }
        }
        Set<ServerTO> allServers = getAllServer(topology);
        Set<DomainTO> allDomains = getAllDomain(topology);
        // If no server matches the connection details, domainName is null, findDomain then matches
        // nothing, and the exception below is thrown.
        String domainName = identifyDomain(allServers, host, port, login, password);
        DomainTO currentDomain = findDomain(allDomains, domainName);
        if (currentDomain != null) {
            currentDomain.setMode(domainMode);
            // Only servers of the identified subdomain are attached; servers of other subdomains
            // in the topology are dropped.
            currentDomain.getServers().addAll(recoverServer(allServers, domainName));
            // Throws if none of the attached servers could be filled, so a domain is only returned
            // with at least one populated server.
            fillEntitiesForAllServer(currentDomain.getServers());
            return currentDomain;
        } else {
            throw new PetalsServiceException("Server: " + host + " not found in the current topology");
        }
    }
    
    /**
     * Filters by the subdomainName copied from each container map; the comparison is exact and
     * case-sensitive.
     */
    private static Set<ServerTO> recoverServer(Set<ServerTO> allServers, String domainName) {
        Iterator<ServerTO> serversIt = allServers.iterator();
        Set<ServerTO> goodServers = new HashSet<ServerTO>();
        while (serversIt.hasNext()) {
            ServerTO server = serversIt.next();
            if (server.getDomainName().equals(domainName)) {
                goodServers.add(server);
            }
        }
        return goodServers;
    }
    
    /**
     * Returns the first subdomain with exactly that name, or null. A null domainName never
     * matches, since equals(null) is false.
     */
    private static DomainTO findDomain(Set<DomainTO> allDomains, String domainName) {
        Iterator<DomainTO> domainsIt = allDomains.iterator();
        DomainTO domain;
        while (domainsIt.hasNext()) {
            domain = domainsIt.next();
            if (domain.getName().equals(domainName)) {
                return domain;
            }
        }
        return null;
    }
    
    /**
     * All four details must match as strings. The port is compared through its decimal text, so
     * port 7700 matches "7700" but not " 7700".
     */
    private static String identifyDomain(Set<ServerTO> allServers, String host, Integer port, String login, String password) throws UnknownHostException {
        Iterator<ServerTO> serverIt = allServers.iterator();
        ServerTO server;
        while (serverIt.hasNext()) {
            server = serverIt.next();
            if (server.getHost().equals(host) &&
                    server.getJmxPort().equals(port.toString()) &&
                    server.getJmxLogin().equals(login) &&
                    server.getJmxPassword().equals(password)) {
                return server.getDomainName();
            }
            // Second attempt after rewriting the host through GeneralHelper.replaceHostByIP. The
            // rewrite is stored in the ServerTO itself, so every server checked up to the match
            // keeps the rewritten host, and that host is later used to open the JMX connection.
            server.setHost(GeneralHelper.replaceHostByIP(server.getHost()));
            if (server.getHost().equals(host) &&
                    server.getJmxPort().equals(port.toString()) &&
                    server.getJmxLogin().equals(login) &&
                    server.getJmxPassword().equals(password)) {
                return server.getDomainName();
            }
        }
        return null;
    }
    
    /**
     * Missing keys give null fields. networkTimeSynchronized becomes true only for text equal to
     * "true" ignoring case; anything else, including an absent key, gives false.
     */
    private static DomainTO createDomain(Map<String, String> map) {
        DomainTO domain = new DomainTO();
        domain.setDescription(map.get("subdomainDescription"));
        domain.setName(map.get("subdomainName"));
        domain.setNetworkSynchronized(Boolean.valueOf(map.get("networkTimeSynchronized")));
        domain.setTopologyType(map.get("subdomain"));
        return domain;
    }
    
    /**
     * Every field is copied as a string from the container map; the JMX port stays text and is
     * parsed only when connecting.
     */
    private static ServerTO createServer(Map<String, String> serverPropertiesMap) {
        ServerTO server = new ServerTO();
        server.setHost(serverPropertiesMap.get("host"));
        server.setJmxLogin(serverPropertiesMap.get("user"));
        server.setJmxPort(serverPropertiesMap.get("jmxRMIPort"));
        server.setJmxPassword(serverPropertiesMap.get("password"));
        server.setDescription(serverPropertiesMap.get("containerDescription"));
        server.setTcpPort(serverPropertiesMap.get("TCPPort"));
        server.setName(serverPropertiesMap.get("containerName"));
        server.setState(serverPropertiesMap.get("state"));
        server.setNetworkBindPort(serverPropertiesMap.get("networkBindPort"));
        server.setDomainName(serverPropertiesMap.get("subdomainName"));
        return server;
    }
    
    private static Set<ServerTO> getAllServer(Set<Map<String, String>> topology) {
        Set<ServerTO> servers = new HashSet<ServerTO>();
        final Iterator<Map<String, String>> entitiesIt = topology.iterator();
        Map<String, String> entitiesPropertiesMap;
        while (entitiesIt.hasNext()) {
            entitiesPropertiesMap = entitiesIt.next();
            if (entitiesPropertiesMap.containsKey("type")
                    && entitiesPropertiesMap.get("type").equals("container")) {
                servers.add(createServer(entitiesPropertiesMap));
            }
        }
        return servers;
    }
    
    private static Set<DomainTO> getAllDomain(Set<Map<String, String>> topology){
        final Iterator<Map<String, String>> entitiesIt = topology.iterator();
        Map<String, String> entitiesPropertiesMap;
        Set<DomainTO> domains = new HashSet<DomainTO>();
        while (entitiesIt.hasNext()) {
            entitiesPropertiesMap = entitiesIt.next();
            if (entitiesPropertiesMap.containsKey("type")
                    && entitiesPropertiesMap.get("type").equals("subdomain")) {
                domains.add(createDomain(entitiesPropertiesMap));
            }
        }
        return domains;
    }
    
    /**
     * Each entry of the component inventory becomes a binding component named by the ObjectName's
     * "name" key property.
     */
    private static void recoverComponentsForServer(ServerTO server, ManagementService service) throws PetalsServiceException {
        ObjectName[] allComponents = service.componentsInventory();
        for(ObjectName objectName : allComponents) {
            ComponentTO component = new ComponentTO();
            component.setName(objectName.getKeyProperty("name"));
            try {
                component.setState(service.getComponentState(component.getName()));
            } catch (PetalsServiceException e) {
                // if the service engine or binding component throws a ComponentErrorException, 
                // that means the component is broken and its state is undefined
                if(e.getCause() instanceof ComponentErrorException){
                    component.setState("undefined");
                } else {
                    // Any other failure propagates and stops filling this server, leaving the
                    // components already added in place.
                    throw e;
                }
            }
            component.setType(ComponentTO.BC_TYPE);
            component.setEndpoints(recoverEndpointsForComponent(component.getName(), service, server.getName()));
            server.getBindingComponents().add(component);
        }
    }
    
    /**
     * Same flow as for binding components, but over the engine inventory and with the
     * service-engine type.
     */
    private static void recoverEnginesForServer(ServerTO server, ManagementService service) throws PetalsServiceException {
        ObjectName[] allEngines = service.enginesInventory();
        for(ObjectName objectName : allEngines) {
            ComponentTO component = new ComponentTO();
            component.setName(objectName.getKeyProperty("name"));
            try {
                component.setState(service.getComponentState(component.getName()));
            } catch (PetalsServiceException e) {
                // if the service engine or binding component throws a ComponentErrorException, 
                // that means the component is broken and its state is undefined
                if(e.getCause() instanceof ComponentErrorException){
                    component.setState("undefined");
                } else {
                    throw e;
                }
            }
            component.setType(ComponentTO.SE_TYPE);
            component.setEndpoints(recoverEndpointsForComponent(component.getName(), service, server.getName()));
            server.getServiceEngines().add(component);
        }
    }
    
    /**
     * One management call per assembly reads its state; a failure there propagates like the
     * component failures.
     */
    private static void recoverServiceAssembliesForServer(ServerTO server, ManagementService service) throws PetalsServiceException {
        for(String sa : service.serviceAssembliesInventory()) {
            ServiceAssemblyTO serviceAssembly = new ServiceAssemblyTO();
            serviceAssembly.setName(sa);
            serviceAssembly.setState(service.getServiceAssemblyState(sa));
            server.getServiceAssemblies().add(serviceAssembly);
        }
    }
    
    private static void recoverSharedLibraries(ServerTO server, ManagementService service) throws PetalsServiceException {
        for(String sharedLibrary : service.sharedLibrariesInventory()) {
            server.getSharedLibraries().add(sharedLibrary);
        }
    }
    
    /**
     * Fetches every endpoint of the connection on each call, once per component, and keeps only
     * the endpoints of this component on this container.
     */
    private static List<EndPointTO> recoverEndpointsForComponent(String componentName, ManagementService service, String containerName) throws PetalsServiceException {
        List<Map<String, Object>> allEndpoints = service.getAllEndpoints();
        List<EndPointTO> endpointsTO = new ArrayList<EndPointTO>();
        for(Map<String, Object> endpoint : allEndpoints) {
            EndPointTO endpointTO = new EndPointTO();
            endpointTO.setComponent((String) endpoint.get("componentName"));
            endpointTO.setServer((String) endpoint.get("containerName"));
            endpointTO.setName((String) endpoint.get("endpointName"));
            endpointTO.setType((String) endpoint.get("type"));
            endpointTO.setService(QName.valueOf((String) endpoint.get("serviceName")).toString());
            String interfaceNames = null;
            // Example: interface names "{urn:x}A" and "{urn:x}B" give "{urn:x}A,{urn:x}B"; an
            // empty array leaves the interface name null.
            for(String name : (String[]) endpoint.get("interfaceNames")) {
                if(StringHelper.isNullOrEmpty(interfaceNames)) {
                    interfaceNames = QName.valueOf(name).toString();
                } else {
                    interfaceNames += "," + QName.valueOf(name);
                }
            }
            endpointTO.setInterfaceName(interfaceNames);
            // Matching uses the component name and the map's containerName entry, which must equal
            // the server's name, not its host.
            if (endpointTO.getComponent().equals(componentName)
                    && containerName.equals(endpoint.get("containerName"))) {
                endpointsTO.add(endpointTO);
            }
        }
        return endpointsTO;
    }
    
    /**
     * Uses a service the caller supplies and fills components, engines and service assemblies, but
     * not shared libraries.
     */
    public static void fillEntitiesForServer(ServerTO server, ManagementService service) throws PetalsServiceException{
        recoverComponentsForServer(server, service);
        recoverEnginesForServer(server, service);
        recoverServiceAssembliesForServer(server, service);
    }
    
    public static void fillEntitiesForAllServer(Collection<ServerTO> servers) throws PetalsServiceException {
        
        // Starts true and is cleared by the first server filled without a PetalsServiceException,
        // so an empty collection also ends in the exception.
        boolean allServerUnAvailable = true;
        ManagementService service;
        
        for(ServerTO server : servers) {
            try {
                // A service is requested per server from the factory singleton. Integer.valueOf
                // throws NumberFormatException for a non-numeric port, which is not caught here.
                service = ManagementServiceFactory.getInstance().getService(server.getHost(), Integer.valueOf(server.getJmxPort()), server.getJmxLogin(), server.getJmxPassword());
                recoverComponentsForServer(server, service);
                recoverEnginesForServer(server, service);
                recoverServiceAssembliesForServer(server, service);
                recoverSharedLibraries(server, service);
                allServerUnAvailable = false;
            } catch (PetalsServiceException e) {
                // A failing server is logged and skipped, keeping whatever was added to it before
                // the failure.
                e.printStackTrace();
            }
        }
        if (allServerUnAvailable) {
            throw new PetalsServiceException("All servers unavailable");
        }
    }
}
