/* Stand-in for the ESB node's RMI engine (a plain stand-in, part of the node stand-in): answers
 * the exchanges the console injects, from the WSDL of the node's endpoints. */
package org.ow2.petals.tools.webconsole.standin.node;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.function.BiFunction;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.objectweb.petals.tools.rmi.common.exchange.MessageExchangeImpl;
import org.objectweb.petals.tools.rmi.common.serverside.RemoteMessageEngine;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RmiEngine extends UnicastRemoteObject implements RemoteMessageEngine {

    private static final long serialVersionUID = 1L;

    private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

    /** ("{ns}local" service, endpoint name) to the endpoint's WSDL, or null for an unknown one. */
    private final transient BiFunction<String, String, Document> endpointWsdl;

    public RmiEngine(final BiFunction<String, String, Document> endpointWsdl) throws RemoteException {
        this.endpointWsdl = endpointWsdl;
    }

    /**
     * In this stub the timeout is ignored and no service provider is called: the reply is built
     * here from the endpoint's WSDL. An InOut exchange gets an OUT message that copies the IN
     * message's content, properties and attachments. This differs from a JBI delivery channel's
     * sendSync, which waits at most the timeout for the provider's answer.
     */
    @Override
    public MessageExchange sendSync(final MessageExchange exchange, final long timeout) {
        final ServiceEndpoint endpoint = exchange.getEndpoint();
        final Document wsdl = endpointWsdl.apply(String.valueOf(endpoint.getServiceName()), endpoint.getEndpointName());
        final boolean inOnly = MessageExchangeImpl.IN_ONLY.equals(exchange.getPattern());
        try {
            if (wsdl == null) {
                exchange.setError(new Exception("Unknown endpoint: " + endpoint.getServiceName() + " "
                        + endpoint.getEndpointName()));
            } else if (!hasOperation(wsdl, exchange.getOperation())) {
                final String message = "Operation " + exchange.getOperation() + " not found on endpoint "
                        + endpoint.getEndpointName();
                if (inOnly) {
                    exchange.setError(new Exception(message));
                } else {
                    final Fault fault = exchange.createFault();
                    fault.setContent(new StreamSource(new StringReader("<fault>" + message + "</fault>")));
                    copyAttachments(exchange.getMessage("IN"), fault);
                    exchange.setFault(fault);
                }
            } else if (inOnly || MessageExchangeImpl.ROBUST_IN_ONLY.equals(exchange.getPattern())) {
                exchange.setStatus(ExchangeStatus.DONE);
            } else {
                final NormalizedMessage in = exchange.getMessage("IN");
                final NormalizedMessage out = exchange.createMessage();
                out.setContent(in.getContent());
                for (final Object name : in.getPropertyNames()) {
                    out.setProperty((String) name, in.getProperty((String) name));
                }
                copyAttachments(in, out);
                exchange.setMessage(out, "OUT");
            }
        } catch (final MessagingException e) {
            exchange.setError(e);
        }
        return exchange;
    }

    private static void copyAttachments(final NormalizedMessage in, final NormalizedMessage target)
            throws MessagingException {
        for (final Object id : in.getAttachmentNames()) {
            target.addAttachment((String) id, in.getAttachment((String) id));
        }
    }

    /** Whether a portType of the WSDL has an operation of that local name. */
    private static boolean hasOperation(final Document wsdl, final QName operation) {
        final NodeList operations = wsdl.getElementsByTagNameNS(WSDL_NS, "operation");
        for (int i = 0; operation != null && i < operations.getLength(); i++) {
            final Element element = (Element) operations.item(i);
            if ("portType".equals(element.getParentNode().getLocalName())
                    && operation.getLocalPart().equals(element.getAttribute("name"))) {
                return true;
            }
        }
        return false;
    }
}
