/* Stand-in for the ESB's JMX client library: the configuration MBean of a component installer. */
package org.ow2.petals.jmx;

import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.AttributeErrorException;
import org.ow2.petals.jmx.exception.ConnectionErrorException;

public class ConfigurationInstallerComponentClient extends MBeanClient {

    ConfigurationInstallerComponentClient(final MBeanServerConnection connection, final ObjectName name) {
        super(connection, name);
    }

    public Map<MBeanAttributeInfo, Object> getAttributes() throws AttributeErrorException, ConnectionErrorException {
        return call(AttributeErrorException::new, this::readAttributes);
    }

    public void setAttributes(final Map<MBeanAttributeInfo, Object> attributes) throws AttributeErrorException,
            ConnectionErrorException {
        call(AttributeErrorException::new, () -> writeAttributes(attributes));
    }
}
