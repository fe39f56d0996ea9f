/* Stand-in for the ESB's JMX client library: the node's admin service. */
package org.ow2.petals.jmx;

import javax.jbi.management.AdminServiceMBean;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.AdminServiceErrorException;
import org.ow2.petals.jmx.exception.ConnectionErrorException;

public class AdminServiceClient extends MBeanClient {

    AdminServiceClient(final MBeanServerConnection connection, final ObjectName name) {
        super(connection, name);
    }

    /** The life-cycle MBean names of the binding components (key "name": the component). */
    public ObjectName[] getBindingComponents() throws AdminServiceErrorException, ConnectionErrorException {
        return call(AdminServiceErrorException::new, () -> proxy(AdminServiceMBean.class).getBindingComponents());
    }

    public ObjectName[] getEngineComponents() throws AdminServiceErrorException, ConnectionErrorException {
        return call(AdminServiceErrorException::new, () -> proxy(AdminServiceMBean.class).getEngineComponents());
    }
}
