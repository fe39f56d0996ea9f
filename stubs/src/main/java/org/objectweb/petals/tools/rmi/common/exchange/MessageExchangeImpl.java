/* Stand-in for the RMI injection library: a Serializable message exchange (id, pattern, status,
 * error, fault, named messages, properties, service, interface, operation, endpoint). */
package org.objectweb.petals.tools.rmi.common.exchange;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;

public class MessageExchangeImpl implements MessageExchange, Serializable {

    private static final long serialVersionUID = 1L;

    public static final URI IN_ONLY = URI.create("http://www.w3.org/2004/08/wsdl/in-only");

    public static final URI ROBUST_IN_ONLY = URI.create("http://www.w3.org/2004/08/wsdl/robust-in-only");

    public static final URI IN_OUT = URI.create("http://www.w3.org/2004/08/wsdl/in-out");

    public static final URI IN_OPTIONAL_OUT = URI.create("http://www.w3.org/2004/08/wsdl/in-opt-out");

    private final String exchangeId = UUID.randomUUID().toString();

    private final URI pattern;

    /** Kept as text: ExchangeStatus is not Serializable. */
    private String status = ExchangeStatus.ACTIVE.toString();

    private Exception error;

    private Fault fault;

    private final Map<String, NormalizedMessage> messages = new HashMap<String, NormalizedMessage>();

    private final Map<String, Object> properties = new HashMap<String, Object>();

    private QName service;

    private QName interfaceName;

    private QName operation;

    private ServiceEndpoint endpoint;

    public MessageExchangeImpl(final URI pattern) {
        this.pattern = pattern;
    }

    @Override
    public String getExchangeId() {
        return exchangeId;
    }

    @Override
    public URI getPattern() {
        return pattern;
    }

    @Override
    public ExchangeStatus getStatus() {
        return ExchangeStatus.valueOf(status);
    }

    @Override
    public void setStatus(final ExchangeStatus status) {
        this.status = status.toString();
    }

    /** Also turns the status to Error. */
    @Override
    public void setError(final Exception error) {
        this.error = error;
        this.status = ExchangeStatus.ERROR.toString();
    }

    @Override
    public Exception getError() {
        return error;
    }

    @Override
    public Fault getFault() {
        return fault;
    }

    @Override
    public void setFault(final Fault fault) {
        this.fault = fault;
    }

    @Override
    public NormalizedMessage createMessage() {
        return new NormalizedMessageImpl();
    }

    @Override
    public Fault createFault() {
        return new FaultImpl();
    }

    @Override
    public NormalizedMessage getMessage(final String name) {
        return messages.get(name);
    }

    @Override
    public void setMessage(final NormalizedMessage message, final String name) {
        messages.put(name, message);
    }

    @Override
    public Object getProperty(final String name) {
        return properties.get(name);
    }

    @Override
    public void setProperty(final String name, final Object value) {
        properties.put(name, value);
    }

    @Override
    public Set<String> getPropertyNames() {
        return properties.keySet();
    }

    @Override
    public ServiceEndpoint getEndpoint() {
        return endpoint;
    }

    @Override
    public void setEndpoint(final ServiceEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public QName getService() {
        return service;
    }

    @Override
    public void setService(final QName service) {
        this.service = service;
    }

    @Override
    public QName getInterfaceName() {
        return interfaceName;
    }

    @Override
    public void setInterfaceName(final QName interfaceName) {
        this.interfaceName = interfaceName;
    }

    @Override
    public QName getOperation() {
        return operation;
    }

    @Override
    public void setOperation(final QName operation) {
        this.operation = operation;
    }

    /**
     * Throws UnsupportedOperationException in this stub, whereas the JBI MessageExchange interface
     * has it report whether a transaction context exists for the exchange.
     */
    @Override
    public boolean isTransacted() { throw new UnsupportedOperationException(); }

    /**
     * Throws here too, whereas in JBI getRole tells whether the caller plays the consumer or the
     * provider role in the exchange.
     */
    @Override
    public Role getRole() { throw new UnsupportedOperationException(); }
}
