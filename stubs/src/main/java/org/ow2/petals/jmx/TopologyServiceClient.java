/* Stand-in for the ESB's JMX client library: the node's topology. */
package org.ow2.petals.jmx;

import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.jmx.exception.PetalsAdminServiceErrorException;

public class TopologyServiceClient extends MBeanClient {

    TopologyServiceClient(final MBeanServerConnection connection, final ObjectName name) {
        super(connection, name);
    }

    /** One map per domain, subdomain and container, told apart by their "type" key. */
    @SuppressWarnings("unchecked")
    public Set<Map<String, String>> retrieveTopology() throws PetalsAdminServiceErrorException,
            ConnectionErrorException {
        return call(PetalsAdminServiceErrorException::new, () -> (Set<Map<String, String>>) invoke("retrieveTopology"));
    }
}
