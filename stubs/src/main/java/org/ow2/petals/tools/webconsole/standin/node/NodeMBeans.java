/* Stand-in for an ESB node (a plain stand-in: a real node is a server that commands other
 * machines): the management interfaces its services add to the standard JBI ones. */
package org.ow2.petals.tools.webconsole.standin.node;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jbi.management.DeploymentServiceMBean;
import javax.jbi.management.InstallationServiceMBean;

public interface NodeMBeans {

    interface Deployment extends DeploymentServiceMBean {

        /** Undeploys the service assembly whatever its state. */
        String forceUndeploy(String saName);
    }

    interface Installation extends InstallationServiceMBean {

        String[] getInstalledSharedLibraries();
    }

    interface Topology {

        /** The domain, its subdomain and its container, each a map with a "type" key. */
        Set<Map<String, String>> retrieveTopology();
    }

    interface EndpointRegistry {

        List<Map<String, Object>> getAllEndpoints();

        /** The WSDL of the endpoint, as the bytes its service unit holds, or null. */
        byte[] getDescription(String serviceName, String endpointName);
    }
}
