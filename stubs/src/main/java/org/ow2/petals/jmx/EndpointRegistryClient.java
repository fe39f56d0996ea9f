/* Stand-in for the ESB's JMX client library: the node's endpoint registry. */
package org.ow2.petals.jmx;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.jmx.exception.EndpointRegistryServiceErrorException;
import org.w3c.dom.Document;

public class EndpointRegistryClient extends MBeanClient {

    EndpointRegistryClient(final MBeanServerConnection connection, final ObjectName name) {
        super(connection, name);
    }

    /**
     * One map per endpoint: componentName, containerName, endpointName, type, serviceName
     * ("{ns}local") and interfaceNames (String[]).
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAllEndpoints() throws EndpointRegistryServiceErrorException,
            ConnectionErrorException {
        return call(EndpointRegistryServiceErrorException::new,
                () -> (List<Map<String, Object>>) this.connection.getAttribute(this.name, "AllEndpoints"));
    }

    /** The endpoint's WSDL, or null when the node has none for it. */
    public Document getDescription(final String serviceName, final String endpointName)
            throws EndpointRegistryServiceErrorException, ConnectionErrorException {
        return call(EndpointRegistryServiceErrorException::new, () -> {
            final byte[] wsdl = (byte[]) invoke("getDescription", serviceName, endpointName);
            if (wsdl == null) {
                return null;
            }
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(wsdl));
        });
    }
}
