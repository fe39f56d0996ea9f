/* Stand-in for the ESB's JMX client library: the node's deployment service (service assemblies). */
package org.ow2.petals.jmx;

import java.net.URL;
import java.util.Arrays;

import javax.jbi.management.DeploymentServiceMBean;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.jmx.exception.DeploymentServiceErrorException;

public class DeploymentServiceClient extends MBeanClient {

    DeploymentServiceClient(final MBeanServerConnection connection, final ObjectName name) {
        super(connection, name);
    }

    public String[] getDeployedServiceAssemblies() throws DeploymentServiceErrorException, ConnectionErrorException {
        return call(DeploymentServiceErrorException::new, () -> service().getDeployedServiceAssemblies());
    }

    public boolean isServiceAssemblyDeployed(final String saName) throws DeploymentServiceErrorException,
            ConnectionErrorException {
        return Arrays.asList(getDeployedServiceAssemblies()).contains(saName);
    }

    /** The node reads the service assembly archive from its URL. */
    public void deploy(final URL saURL) throws DeploymentServiceErrorException, ConnectionErrorException {
        call(DeploymentServiceErrorException::new, () -> service().deploy(saURL.toString()));
    }

    public String getState(final String saName) throws DeploymentServiceErrorException, ConnectionErrorException {
        return call(DeploymentServiceErrorException::new, () -> service().getState(saName));
    }

    public void start(final String saName) throws DeploymentServiceErrorException, ConnectionErrorException {
        call(DeploymentServiceErrorException::new, () -> service().start(saName));
    }

    public void stop(final String saName) throws DeploymentServiceErrorException, ConnectionErrorException {
        call(DeploymentServiceErrorException::new, () -> service().stop(saName));
    }

    public void shutdown(final String saName) throws DeploymentServiceErrorException, ConnectionErrorException {
        call(DeploymentServiceErrorException::new, () -> service().shutDown(saName));
    }

    /** Refused unless the service assembly is shut down. */
    public void undeploy(final String saName) throws DeploymentServiceErrorException, ConnectionErrorException {
        call(DeploymentServiceErrorException::new, () -> service().undeploy(saName));
    }

    /** Undeploys whatever the state. */
    public void forceUndeploy(final String saName) throws DeploymentServiceErrorException, ConnectionErrorException {
        call(DeploymentServiceErrorException::new, () -> invoke("forceUndeploy", saName));
    }

    private DeploymentServiceMBean service() {
        return proxy(DeploymentServiceMBean.class);
    }
}
