/* Stand-in for the RMI injection library: a Serializable service endpoint (service and name). */
package org.objectweb.petals.tools.rmi.common.exchange;

import java.io.Serializable;

import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;

import org.w3c.dom.DocumentFragment;

public class ServiceEndpointImpl implements ServiceEndpoint, Serializable {

    private static final long serialVersionUID = 1L;

    private final QName serviceName;

    private final String endpointName;

    public ServiceEndpointImpl(final QName serviceName, final String endpointName) {
        this.serviceName = serviceName;
        this.endpointName = endpointName;
    }

    @Override
    public QName getServiceName() {
        return serviceName;
    }

    @Override
    public String getEndpointName() {
        return endpointName;
    }

    /**
     * Throws here, as does getAsReference, whereas JBI's ServiceEndpoint returns the endpoint's
     * interfaces and a reference to it.
     */
    @Override
    public QName[] getInterfaces() { throw new UnsupportedOperationException(); }

    @Override
    public DocumentFragment getAsReference(final QName operationName) { throw new UnsupportedOperationException(); }
}
