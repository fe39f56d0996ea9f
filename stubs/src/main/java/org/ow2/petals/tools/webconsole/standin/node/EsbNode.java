/* Stand-in for an ESB node (a plain stand-in: a real node is a server that commands other
 * machines; this one keeps everything in memory). It serves, over JMX with a login and password,
 * the MBeans the console administers (components, installers, shared libraries, service
 * assemblies, endpoints with their WSDL, topology), and binds the RMI engine that answers the
 * exchanges the console injects. */
package org.ow2.petals.tools.webconsole.standin.node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.jbi.management.AdminServiceMBean;
import javax.jbi.management.ComponentLifeCycleMBean;
import javax.jbi.management.InstallerMBean;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.StandardMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The node. MBeans (domain "jbi"): type=service with name AdminService, DeploymentService,
 * InstallationService, Topology and EndpointRegistry; per component type=component (its life
 * cycle) and type=configuration (its runtime attributes); per loaded installer type=installer and
 * type=installerConfiguration; the key "name" always holds the service's or component's name.
 * Start it with main, or in the same JVM with the constructor (port 0: a free port) and close().
 */
public class EsbNode implements AutoCloseable, AdminServiceMBean, NodeMBeans.Deployment,
        NodeMBeans.Installation, NodeMBeans.Topology, NodeMBeans.EndpointRegistry {

    private static final String JBI_NS = "http://java.sun.com/xml/ns/jbi";

    private static final String STARTED = "Started", STOPPED = "Stopped", SHUTDOWN = "Shutdown";

    private static final String SUBDOMAIN = "subdomain0", CONTAINER = "container0";

    private final String host, login, password;

    private final int jmxPort, rmiPort;

    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    private final Map<String, Component> components = new ConcurrentSkipListMap<String, Component>();

    private final Map<String, Installer> installers = new ConcurrentSkipListMap<String, Installer>();

    private final Set<String> sharedLibraries = new ConcurrentSkipListSet<String>();

    private final Map<String, Assembly> assemblies = new ConcurrentSkipListMap<String, Assembly>();

    private final Registry jmxRegistry, rmiRegistry;

    private final JMXConnectorServer connector;

    private final RmiEngine engine;

    /**
     * Starts the node: its JMX agent on a registry at jmxPort, its RMI engine under rmiContext in a
     * registry at rmiPort (0 for either port: a free one), and the given components installed and
     * started, each written "name:binding" or "name:engine".
     */
    public EsbNode(final String host, final int jmxPort, final String login, final String password,
            final int rmiPort, final String rmiContext, final String... components) throws IOException {
        this.host = host;
        this.login = login;
        this.password = password;
        this.jmxPort = jmxPort == 0 ? freePort() : jmxPort;
        this.rmiPort = rmiPort == 0 ? freePort() : rmiPort;
        // Every RMI stub the node hands out points at its host.
        System.setProperty("java.rmi.server.hostname", host);
        for (final String component : components) {
            final int colon = component.lastIndexOf(':');
            addComponent(component.substring(0, colon), "binding".equals(component.substring(colon + 1)), STARTED,
                    Collections.<String, String> emptyMap());
        }
        register(this, AdminServiceMBean.class, name("service", "AdminService"));
        register(this, NodeMBeans.Deployment.class, name("service", "DeploymentService"));
        register(this, NodeMBeans.Installation.class, name("service", "InstallationService"));
        register(this, NodeMBeans.Topology.class, name("service", "Topology"));
        register(this, NodeMBeans.EndpointRegistry.class, name("service", "EndpointRegistry"));

        this.jmxRegistry = LocateRegistry.createRegistry(this.jmxPort);
        final JMXAuthenticator authenticator = credentials -> {
            final String[] pair = credentials instanceof String[] ? (String[]) credentials : new String[0];
            if (pair.length != 2 || !login.equals(pair[0]) || !password.equals(pair[1])) {
                throw new SecurityException("Wrong login or password");
            }
            // The Subject returned holds no principal naming the login, unlike the one the JDK's
            // file-based JMX authenticator returns.
            return new Subject();
        };
        this.connector = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(
                "service:jmx:rmi:///jndi/rmi://" + host + ":" + this.jmxPort + "/jmxrmi"),
                Collections.singletonMap(JMXConnectorServer.AUTHENTICATOR, authenticator), this.server);
        this.connector.start();

        // The node keeps its own registry so that close() can take it down.
        this.rmiRegistry = LocateRegistry.createRegistry(this.rmiPort);
        this.engine = new RmiEngine((service, endpoint) -> {
            final Endpoint found = endpoint(service, endpoint);
            return found == null || found.wsdl == null ? null : parse(found.wsdl);
        });
        this.rmiRegistry.rebind(rmiContext, this.engine);
    }

    /** Args: host jmxPort login password rmiPort rmiContext component:type... */
    public static void main(final String[] args) throws Exception {
        final EsbNode node = new EsbNode(args[0], Integer.parseInt(args[1]), args[2], args[3],
                Integer.parseInt(args[4]), args[5], Arrays.copyOfRange(args, 6, args.length));
        System.out.println("ESB node ready: JMX on " + args[0] + ":" + node.getJmxPort() + ", RMI engine at rmi://"
                + args[0] + ":" + node.getRmiPort() + "/" + args[5] + ", components " + node.components.keySet());
        Thread.currentThread().join();
    }

    public int getJmxPort() {
        return this.jmxPort;
    }

    public int getRmiPort() {
        return this.rmiPort;
    }

    @Override
    public void close() throws IOException {
        this.connector.stop();
        UnicastRemoteObject.unexportObject(this.engine, true);
        UnicastRemoteObject.unexportObject(this.rmiRegistry, true);
        UnicastRemoteObject.unexportObject(this.jmxRegistry, true);
    }

    // ---- admin service

    @Override
    public ObjectName[] getBindingComponents() {
        return lifeCycles(true);
    }

    @Override
    public ObjectName[] getEngineComponents() {
        return lifeCycles(false);
    }

    @Override
    public ObjectName getComponentByName(final String name) {
        final Component component = this.components.get(name);
        return component == null ? null : component.lifeCycle;
    }

    @Override
    public String getSystemInfo() {
        return "ESB node stand-in " + CONTAINER + " on " + this.host;
    }

    @Override
    public ObjectName getSystemService(final String serviceName) {
        final ObjectName name = name("service", serviceName);
        return this.server.isRegistered(name) ? name : null;
    }

    @Override
    public ObjectName[] getSystemServices() {
        return this.server.queryNames(name("service", "*"), null).toArray(new ObjectName[0]);
    }

    @Override
    public boolean isBinding(final String componentName) {
        return this.components.containsKey(componentName) && this.components.get(componentName).binding;
    }

    @Override
    public boolean isEngine(final String componentName) {
        return this.components.containsKey(componentName) && !this.components.get(componentName).binding;
    }

    // ---- deployment service

    /**
     * Deploys the service assembly archive at that URL, shut down. Each service unit must target an
     * installed component; each provides of a unit becomes an endpoint carrying the unit's WSDL.
     */
    @Override
    public synchronized String deploy(final String saURL) {
        // Nothing is handed to the target components: the units' endpoints are only recorded,
        // where a JBI node deploys each unit to its component. The result is a plain sentence
        // rather than the XML task message JBI specifies for deploy, and undeploy answers the same
        // way.
        final Map<String, byte[]> archive = read(saURL);
        final Element sa = child(descriptor(archive, saURL), "service-assembly");
        final String saName = text(sa, "identification", "name");
        if (this.assemblies.containsKey(saName)) {
            throw refused("Service assembly " + saName + " is already deployed");
        }
        final List<Endpoint> endpoints = new ArrayList<Endpoint>();
        for (final Element su : children(sa, "service-unit")) {
            final String suName = text(su, "identification", "name");
            final String component = text(su, "target", "component-name");
            if (!this.components.containsKey(component)) {
                throw refused("Service unit " + suName + " targets " + component + ", which is not installed");
            }
            final byte[] zip = archive.get(text(su, "target", "artifacts-zip"));
            if (zip == null) {
                throw refused("Service unit " + suName + " is missing from " + saName);
            }
            final Map<String, byte[]> unit = unzip(new ByteArrayInputStream(zip));
            final Element services = child(descriptor(unit, suName), "services");
            for (final Element provides : children(services, "provides")) {
                final QName interfaceName = qname(provides, "interface-name");
                endpoints.add(new Endpoint(component, qname(provides, "service-name"),
                        provides.getAttribute("endpoint-name"),
                        interfaceName == null ? new String[0] : new String[] { interfaceName.toString() },
                        wsdl(provides, unit)));
            }
        }
        this.assemblies.put(saName, new Assembly(endpoints));
        return "Service assembly " + saName + " deployed";
    }

    /** Only a shut down service assembly is undeployed. */
    @Override
    public synchronized String undeploy(final String saName) {
        if (!SHUTDOWN.equals(getState(saName))) {
            throw refused("Service assembly " + saName + " must be shut down, it is " + getState(saName));
        }
        return forceUndeploy(saName);
    }

    @Override
    public synchronized String forceUndeploy(final String saName) {
        assembly(saName);
        this.assemblies.remove(saName);
        return "Service assembly " + saName + " undeployed";
    }

    @Override
    public String[] getDeployedServiceAssemblies() {
        return this.assemblies.keySet().toArray(new String[0]);
    }

    @Override
    public String getState(final String saName) {
        return assembly(saName).state;
    }

    @Override
    public synchronized String start(final String saName) {
        // Only the recorded state changes, and the call returns the new state's name; a JBI
        // deployment service starts, stops or shuts down the assembly's units in their components
        // and returns an XML status message, and stop and shutDown below behave the same here.
        return assembly(saName).state = move(getState(saName), "start", "service assembly " + saName);
    }

    @Override
    public synchronized String stop(final String saName) {
        return assembly(saName).state = move(getState(saName), "stop", "service assembly " + saName);
    }

    @Override
    public synchronized String shutDown(final String saName) {
        return assembly(saName).state = move(getState(saName), "shutdown", "service assembly " + saName);
    }

    @Override
    public boolean canDeployToComponent(final String componentName) {
        return this.components.containsKey(componentName);
    }

    @Override
    public String[] getDeployedServiceUnitList(final String componentName) {
        // Throws instead of answering, where the JBI deployment service returns the units deployed
        // to that component; the four queries after it also throw instead of answering.
        throw new UnsupportedOperationException("Not served by this stand-in");
    }

    @Override
    public String getServiceAssemblyDescriptor(final String saName) {
        throw new UnsupportedOperationException("Not served by this stand-in");
    }

    @Override
    public String[] getDeployedServiceAssembliesForComponent(final String componentName) {
        throw new UnsupportedOperationException("Not served by this stand-in");
    }

    @Override
    public String[] getComponentsForDeployedServiceAssembly(final String saName) {
        throw new UnsupportedOperationException("Not served by this stand-in");
    }

    @Override
    public boolean isDeployedServiceUnit(final String componentName, final String suName) {
        throw new UnsupportedOperationException("Not served by this stand-in");
    }

    // ---- installation service

    /**
     * Loads the installer of the component archive at that URL (replacing an installer loaded for
     * the same component that did not install it). Its configuration attributes are the leaf
     * elements of the descriptor's component element outside the JBI namespace.
     */
    @Override
    public synchronized ObjectName loadNewInstaller(final String componentURL) {
        final Element component = child(descriptor(read(componentURL), componentURL), "component");
        final String name = text(component, "identification", "name");
        if (this.components.containsKey(name)) {
            throw refused("Component " + name + " is already installed");
        }
        final Map<String, String> configuration = new LinkedHashMap<String, String>();
        for (final Element element : children(component, null)) {
            if (element.getNamespaceURI() != null && !JBI_NS.equals(element.getNamespaceURI())
                    && children(element, null).isEmpty()) {
                configuration.put(element.getLocalName(), element.getTextContent().trim());
            }
        }
        if (this.installers.containsKey(name)) {
            unloadInstaller(name, true);
        }
        return addInstaller(name, "binding-component".equals(component.getAttribute("type")), componentURL,
                configuration);
    }

    /** The installer loaded for that component, or a new one when the component is installed. */
    @Override
    public synchronized ObjectName loadInstaller(final String componentName) {
        final Installer installer = this.installers.get(componentName);
        if (installer != null) {
            return installer.name;
        }
        final Component component = this.components.get(componentName);
        if (component == null) {
            throw refused("No component or installer named " + componentName);
        }
        return addInstaller(componentName, component.binding, null, Collections.<String, String> emptyMap());
    }

    @Override
    public synchronized boolean unloadInstaller(final String componentName, final boolean isToBeDeleted) {
        final Installer installer = this.installers.remove(componentName);
        if (installer == null) {
            throw refused("No installer loaded for " + componentName);
        }
        unregister(installer.name, installer.configuration);
        return true;
    }

    @Override
    public synchronized String installSharedLibrary(final String slURL) {
        // Only the library's name is kept and its archive is not stored anywhere, unlike a shared
        // library installed in a JBI node.
        final String name = text(descriptor(read(slURL), slURL), "shared-library", "identification", "name");
        if (!this.sharedLibraries.add(name)) {
            throw refused("Shared library " + name + " is already installed");
        }
        return name;
    }

    @Override
    public boolean uninstallSharedLibrary(final String slName) {
        return this.sharedLibraries.remove(slName);
    }

    @Override
    public String[] getInstalledSharedLibraries() {
        return this.sharedLibraries.toArray(new String[0]);
    }

    // ---- topology and endpoint registry

    @Override
    public Set<Map<String, String>> retrieveTopology() {
        final Set<Map<String, String>> topology = new HashSet<Map<String, String>>();
        topology.add(map("type", "domain", "domainMode", "static"));
        topology.add(map("type", "subdomain", "subdomain", "static", "subdomainName", SUBDOMAIN,
                "subdomainDescription", "The node's subdomain", "networkTimeSynchronized", "false"));
        topology.add(map("type", "container", "containerName", CONTAINER, "containerDescription",
                "ESB node stand-in", "subdomainName", SUBDOMAIN, "host", this.host, "user", this.login, "password",
                this.password, "jmxRMIPort", String.valueOf(this.jmxPort), "TCPPort", String.valueOf(this.rmiPort),
                "networkBindPort", String.valueOf(this.rmiPort), "state", "STARTED"));
        return topology;
    }

    @Override
    public List<Map<String, Object>> getAllEndpoints() {
        final List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (final Assembly assembly : this.assemblies.values()) {
            for (final Endpoint endpoint : assembly.endpoints) {
                final Map<String, Object> map = new HashMap<String, Object>();
                map.put("componentName", endpoint.component);
                map.put("containerName", CONTAINER);
                map.put("endpointName", endpoint.name);
                map.put("type", "INTERNAL");
                map.put("serviceName", String.valueOf(endpoint.service));
                map.put("interfaceNames", endpoint.interfaceNames);
                result.add(map);
            }
        }
        return result;
    }

    @Override
    public byte[] getDescription(final String serviceName, final String endpointName) {
        final Endpoint endpoint = endpoint(serviceName, endpointName);
        return endpoint == null ? null : endpoint.wsdl;
    }

    // ---- the node's state

    /** A component: its life cycle MBean and its runtime configuration MBean. */
    public final class Component implements ComponentLifeCycleMBean {

        private final boolean binding;

        private final ObjectName lifeCycle, configuration;

        private volatile String state;

        Component(final String name, final boolean binding, final String state) {
            this.binding = binding;
            this.state = state;
            this.lifeCycle = name("component", name);
            this.configuration = name("configuration", name);
        }

        @Override
        public void start() {
            // Only the state name moves: no component code is initialised, started or stopped as
            // on a JBI node, and the component's endpoints stay listed whatever its state.
            this.state = move(this.state, "start", "component " + this.lifeCycle.getKeyProperty("name"));
        }

        @Override
        public void stop() {
            this.state = move(this.state, "stop", "component " + this.lifeCycle.getKeyProperty("name"));
        }

        @Override
        public void shutDown() {
            this.state = move(this.state, "shutdown", "component " + this.lifeCycle.getKeyProperty("name"));
        }

        @Override
        public String getCurrentState() {
            return this.state;
        }

        @Override
        public ObjectName getExtensionMBeanName() {
            return this.configuration;
        }
    }

    /** A loaded installer; it installs its component shut down, with its configuration as runtime attributes. */
    public final class Installer implements InstallerMBean {

        private final String component, archive;

        private final boolean binding;

        private final Configuration values;

        private final ObjectName name, configuration;

        Installer(final String component, final boolean binding, final String archive,
                final Map<String, String> values) {
            this.component = component;
            this.binding = binding;
            this.archive = archive;
            this.values = new Configuration(values);
            this.name = name("installer", component);
            this.configuration = name("installerConfiguration", component);
        }

        @Override
        public String getInstallRoot() {
            // Gives the URL the installer was loaded from, or null when it was loaded by component
            // name, not the installation directory a JBI installer reports.
            return this.archive;
        }

        @Override
        public ObjectName install() {
            synchronized (EsbNode.this) {
                if (isInstalled()) {
                    throw refused("Component " + this.component + " is already installed");
                }
                return addComponent(this.component, this.binding, SHUTDOWN, this.values.values).lifeCycle;
            }
        }

        @Override
        public boolean isInstalled() {
            return EsbNode.this.components.containsKey(this.component);
        }

        /** Only a shut down component is uninstalled. */
        @Override
        public void uninstall() {
            synchronized (EsbNode.this) {
                final Component installed = EsbNode.this.components.get(this.component);
                if (installed == null || !SHUTDOWN.equals(installed.state)) {
                    throw refused("Component " + this.component + " must be installed and shut down, it is "
                            + (installed == null ? "not installed" : installed.state));
                }
                EsbNode.this.components.remove(this.component);
                unregister(installed.lifeCycle, installed.configuration);
            }
        }

        @Override
        public ObjectName getInstallerConfigurationMBean() {
            return this.configuration;
        }
    }

    /** Configuration attributes (Strings, readable and writable) as a dynamic MBean. */
    public static final class Configuration implements DynamicMBean {

        private final Map<String, String> values;

        Configuration(final Map<String, String> values) {
            this.values = Collections.synchronizedMap(new LinkedHashMap<String, String>(values));
        }

        @Override
        public Object getAttribute(final String attribute) throws AttributeNotFoundException {
            if (!this.values.containsKey(attribute)) {
                throw new AttributeNotFoundException(attribute);
            }
            return this.values.get(attribute);
        }

        @Override
        public void setAttribute(final Attribute attribute) throws AttributeNotFoundException {
            getAttribute(attribute.getName());
            this.values.put(attribute.getName(), Objects.toString(attribute.getValue(), null));
        }

        @Override
        public AttributeList getAttributes(final String[] attributes) {
            final AttributeList list = new AttributeList();
            for (final String attribute : attributes) {
                if (this.values.containsKey(attribute)) {
                    list.add(new Attribute(attribute, this.values.get(attribute)));
                }
            }
            return list;
        }

        /** Sets the known attributes and gives them back; the others are left out. */
        @Override
        public AttributeList setAttributes(final AttributeList attributes) {
            final AttributeList set = new AttributeList();
            for (final Attribute attribute : attributes.asList()) {
                if (this.values.containsKey(attribute.getName())) {
                    this.values.put(attribute.getName(), Objects.toString(attribute.getValue(), null));
                    set.add(attribute);
                }
            }
            return set;
        }

        @Override
        public Object invoke(final String action, final Object[] params, final String[] signature)
                throws ReflectionException {
            throw new ReflectionException(new NoSuchMethodException(action));
        }

        @Override
        public MBeanInfo getMBeanInfo() {
            final MBeanAttributeInfo[] infos = this.values.keySet().stream()
                    .map(name -> new MBeanAttributeInfo(name, String.class.getName(), name, true, true, false))
                    .toArray(MBeanAttributeInfo[]::new);
            return new MBeanInfo(Configuration.class.getName(), "Configuration", infos, null, null, null);
        }
    }

    /** A deployed service assembly. */
    private static final class Assembly {

        private final List<Endpoint> endpoints;

        private volatile String state = SHUTDOWN;

        Assembly(final List<Endpoint> endpoints) {
            this.endpoints = endpoints;
        }
    }

    /** An endpoint a service unit provides, with its WSDL (null when the unit holds none). */
    private static final class Endpoint {

        private final String component, name;

        private final QName service;

        private final String[] interfaceNames;

        private final byte[] wsdl;

        Endpoint(final String component, final QName service, final String name, final String[] interfaceNames,
                final byte[] wsdl) {
            this.component = component;
            this.service = service;
            this.name = name;
            this.interfaceNames = interfaceNames;
            this.wsdl = wsdl;
        }
    }

    private Component addComponent(final String name, final boolean binding, final String state,
            final Map<String, String> attributes) {
        final Component component = new Component(name, binding, state);
        register(component, ComponentLifeCycleMBean.class, component.lifeCycle);
        register(new Configuration(attributes), null, component.configuration);
        this.components.put(name, component);
        return component;
    }

    private ObjectName addInstaller(final String component, final boolean binding, final String archive,
            final Map<String, String> configuration) {
        final Installer installer = new Installer(component, binding, archive, configuration);
        register(installer, InstallerMBean.class, installer.name);
        register(installer.values, null, installer.configuration);
        this.installers.put(component, installer);
        return installer.name;
    }

    private ObjectName[] lifeCycles(final boolean binding) {
        return this.components.values().stream().filter(component -> component.binding == binding)
                .map(component -> component.lifeCycle).toArray(ObjectName[]::new);
    }

    private Assembly assembly(final String saName) {
        final Assembly assembly = this.assemblies.get(saName);
        if (assembly == null) {
            throw refused("Service assembly " + saName + " is not deployed");
        }
        return assembly;
    }

    private Endpoint endpoint(final String serviceName, final String endpointName) {
        for (final Assembly assembly : this.assemblies.values()) {
            for (final Endpoint endpoint : assembly.endpoints) {
                if (String.valueOf(endpoint.service).equals(serviceName) && endpoint.name.equals(endpointName)) {
                    return endpoint;
                }
            }
        }
        return null;
    }

    /** Start from Shutdown or Stopped, stop from Started, shutdown from Stopped; else refused. */
    private static String move(final String state, final String action, final String what) {
        if ("start".equals(action) && (SHUTDOWN.equals(state) || STOPPED.equals(state))) {
            return STARTED;
        } else if ("stop".equals(action) && STARTED.equals(state)) {
            return STOPPED;
        } else if ("shutdown".equals(action) && STOPPED.equals(state)) {
            return SHUTDOWN;
        }
        throw refused("Can't " + action + " the " + what + ": it is " + state);
    }

    private static RuntimeException refused(final String message) {
        return new IllegalStateException(message);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void register(final Object mbean, final Class type, final ObjectName name) {
        try {
            this.server.registerMBean(type == null ? mbean : new StandardMBean(mbean, type), name);
        } catch (final JMException e) {
            throw new IllegalStateException(e);
        }
    }

    private void unregister(final ObjectName... names) {
        for (final ObjectName name : names) {
            try {
                this.server.unregisterMBean(name);
            } catch (final JMException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static ObjectName name(final String type, final String name) {
        try {
            return new ObjectName("jbi:type=" + type + ",name=" + name);
        } catch (final JMException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> map(final String... keysAndValues) {
        final Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // ---- archives and descriptors

    private static Map<String, byte[]> read(final String url) {
        try (InputStream in = new URL(url).openStream()) {
            return unzip(in);
        } catch (final IOException e) {
            throw new IllegalArgumentException("Can't read " + url + ": " + e, e);
        }
    }

    private static Map<String, byte[]> unzip(final InputStream in) {
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    files.put(entry.getName(), zip.readAllBytes());
                }
            }
        } catch (final IOException e) {
            throw new IllegalArgumentException("Can't unzip an archive: " + e, e);
        }
        return files;
    }

    private static Element descriptor(final Map<String, byte[]> archive, final String what) {
        final byte[] jbi = archive.get("META-INF/jbi.xml");
        if (jbi == null) {
            throw refused(what + " has no META-INF/jbi.xml");
        }
        return parse(jbi).getDocumentElement();
    }

    private static Document parse(final byte[] xml) {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (final Exception e) {
            throw new IllegalArgumentException("Can't parse an XML file: " + e, e);
        }
    }

    /** The child elements of that local name (any with null). */
    private static List<Element> children(final Element parent, final String localName) {
        final List<Element> children = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                children.add((Element) node);
            }
        }
        return children;
    }

    /** The element down that path of local names. */
    private static Element child(final Element parent, final String... path) {
        Element element = parent;
        for (final String localName : path) {
            final List<Element> children = children(element, localName);
            if (children.isEmpty()) {
                throw refused("No <" + localName + "> in <" + element.getLocalName() + "> of a descriptor");
            }
            element = children.get(0);
        }
        return element;
    }

    private static String text(final Element parent, final String... path) {
        return child(parent, path).getTextContent().trim();
    }

    /** A "prefix:local" attribute as a QName, or null when absent. */
    private static QName qname(final Element element, final String attribute) {
        final String value = element.getAttribute(attribute);
        if (value.isEmpty()) {
            return null;
        }
        final int colon = value.indexOf(':');
        return new QName(element.lookupNamespaceURI(colon < 0 ? null : value.substring(0, colon)),
                value.substring(colon + 1));
    }

    /** The unit's file an element of the provides names, else the unit's only .wsdl file, else null. */
    private static byte[] wsdl(final Element provides, final Map<String, byte[]> unit) {
        // The description is picked from the unit's own files, where on a JBI node each component
        // supplies the description of the endpoints it provides.
        final NodeList elements = provides.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            final byte[] named = unit.get(elements.item(i).getTextContent().trim());
            if (named != null) {
                return named;
            }
        }
        final List<byte[]> wsdls = unit.entrySet().stream().filter(file -> file.getKey().endsWith(".wsdl"))
                .map(Map.Entry::getValue).collect(Collectors.toList());
        return wsdls.size() == 1 ? wsdls.get(0) : null;
    }
}
