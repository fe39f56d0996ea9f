/* Stand-in for the ESB's JMX client library: the connection to a node's JMX agent, through
 * javax.management.remote over RMI, and the clients of its MBeans. */
package org.ow2.petals.jmx;

import java.io.IOException;
import java.util.Collections;
import java.util.function.BiFunction;

import javax.jbi.management.AdminServiceMBean;
import javax.jbi.management.ComponentLifeCycleMBean;
import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.ow2.petals.jmx.exception.AdminDoesNotExistException;
import org.ow2.petals.jmx.exception.ComponentDoesNotExistException;
import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.jmx.exception.DeploymentServiceDoesNotExistException;
import org.ow2.petals.jmx.exception.EndpointRegistryServiceDoesNotExistException;
import org.ow2.petals.jmx.exception.InstallationServiceDoesNotExistException;
import org.ow2.petals.jmx.exception.PetalsAdminDoesNotExistException;
import org.ow2.petals.jmx.exception.RuntimeConfigurationDoesNotExistException;
import org.ow2.petals.jmx.exception.RuntimeConfigurationErrorException;

public class JMXClient {

    private final MBeanServerConnection connection;

    public JMXClient(final String host, final int port, final String login, final String password)
            throws ConnectionErrorException {
        try {
            final JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port
                    + "/jmxrmi");
            this.connection = JMXConnectorFactory.connect(url,
                    Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] { login, password }))
                    .getMBeanServerConnection();
        } catch (final IOException | SecurityException e) {
            throw new ConnectionErrorException("Can't connect to " + host + ":" + port + ": " + e.getMessage(), e);
        }
    }

    public AdminServiceClient getAdminServiceClient() throws AdminDoesNotExistException, ConnectionErrorException {
        return new AdminServiceClient(this.connection, service("AdminService", AdminDoesNotExistException::new));
    }

    public DeploymentServiceClient getDeploymentServiceClient() throws DeploymentServiceDoesNotExistException,
            ConnectionErrorException {
        return new DeploymentServiceClient(this.connection,
                service("DeploymentService", DeploymentServiceDoesNotExistException::new));
    }

    public InstallationServiceClient getInstallationServiceClient() throws InstallationServiceDoesNotExistException,
            ConnectionErrorException {
        return new InstallationServiceClient(this.connection,
                service("InstallationService", InstallationServiceDoesNotExistException::new));
    }

    public TopologyServiceClient getPetalsAdminServiceClient() throws PetalsAdminDoesNotExistException,
            ConnectionErrorException {
        return new TopologyServiceClient(this.connection, service("Topology", PetalsAdminDoesNotExistException::new));
    }

    public EndpointRegistryClient getEndpointRegistryClient() throws EndpointRegistryServiceDoesNotExistException,
            ConnectionErrorException {
        return new EndpointRegistryClient(this.connection,
                service("EndpointRegistry", EndpointRegistryServiceDoesNotExistException::new));
    }

    public ComponentClient getComponentClient(final String componentName) throws ComponentDoesNotExistException,
            ConnectionErrorException {
        return new ComponentClient(this.connection, component(componentName, ComponentDoesNotExistException::new));
    }

    public RuntimeConfigurationComponentClient getRuntimeConfigurationClient(final String componentName)
            throws RuntimeConfigurationDoesNotExistException, RuntimeConfigurationErrorException,
            ConnectionErrorException {
        final ObjectName lifeCycle = component(componentName, RuntimeConfigurationDoesNotExistException::new);
        final ObjectName configuration = MBeanClient.call(RuntimeConfigurationErrorException::new,
                () -> JMX.newMBeanProxy(this.connection, lifeCycle, ComponentLifeCycleMBean.class)
                        .getExtensionMBeanName());
        if (configuration == null) {
            throw new RuntimeConfigurationDoesNotExistException("Component " + componentName
                    + " has no runtime configuration", null);
        }
        return new RuntimeConfigurationComponentClient(this.connection, configuration);
    }

    /** The name of the node's system service of that name, when it is registered. */
    private <E extends Exception> ObjectName service(final String serviceName,
            final BiFunction<String, Throwable, E> missing) throws E, ConnectionErrorException {
        final ObjectName name = MBeanClient.call(missing, () -> {
            final ObjectName service = new ObjectName("jbi:type=service,name=" + serviceName);
            return this.connection.isRegistered(service) ? service : null;
        });
        if (name == null) {
            throw missing.apply("The node has no " + serviceName, null);
        }
        return name;
    }

    /** The name of a component's life-cycle MBean, as the admin service gives it. */
    private <E extends Exception> ObjectName component(final String componentName,
            final BiFunction<String, Throwable, E> missing) throws E, ConnectionErrorException {
        final ObjectName admin = service("AdminService", missing);
        final ObjectName name = MBeanClient.call(missing,
                () -> JMX.newMBeanProxy(this.connection, admin, AdminServiceMBean.class).getComponentByName(
                        componentName));
        if (name == null) {
            throw missing.apply("No component named " + componentName, null);
        }
        return name;
    }
}
