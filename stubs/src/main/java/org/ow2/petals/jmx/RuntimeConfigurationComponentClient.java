/* Stand-in for the ESB's JMX client library: the runtime configuration MBean of a component. */
package org.ow2.petals.jmx;

import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.jmx.exception.PerformActionErrorException;

public class RuntimeConfigurationComponentClient extends MBeanClient {

    RuntimeConfigurationComponentClient(final MBeanServerConnection connection, final ObjectName name) {
        super(connection, name);
    }

    public Map<MBeanAttributeInfo, Object> getConfigurationMBeanAttributes() throws PerformActionErrorException,
            ConnectionErrorException {
        return call(PerformActionErrorException::new, this::readAttributes);
    }

    public void setAttributes(final Map<MBeanAttributeInfo, Object> attributes) throws PerformActionErrorException,
            ConnectionErrorException {
        call(PerformActionErrorException::new, () -> writeAttributes(attributes));
    }
}
