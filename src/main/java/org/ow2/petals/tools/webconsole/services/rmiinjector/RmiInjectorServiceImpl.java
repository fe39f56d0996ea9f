/*
 * Builds a JBI message exchange from the form values, looks up the node's remote message engine by
 * RMI name, and sends the exchange synchronously, returning the engine's answer. The pattern comes
 * from toPattern. Exchange-level properties go on the exchange itself. Message-level properties,
 * the XML content and the file attachments all go on a single IN message. Every failure after the
 * pattern is known is wrapped into one PetalsServiceException.
 */
package org.ow2.petals.tools.webconsole.services.rmiinjector;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.rmi.Naming;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.objectweb.petals.tools.rmi.common.exchange.MessageExchangeImpl;
import org.objectweb.petals.tools.rmi.common.exchange.ServiceEndpointImpl;
import org.objectweb.petals.tools.rmi.common.serverside.RemoteMessageEngine;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.ow2.petals.tools.webconsole.services.rmiinjector.model.Mep;
import org.ow2.petals.tools.webconsole.services.rmiinjector.model.Property;

/**
 * Sends the exchanges to the node's RMI engine, looked up at rmi://rmiIP:rmiPort/rmiContext.
 */
public class RmiInjectorServiceImpl implements RmiInjectorService {

    @Override
    public MessageExchange injectMessage(final Map<String, String> connection, final QName _interface,
            final List<Property> nmProperties, final QName service, final String endpoint, final QName operation,
            final String mep, final List<Property> mexProperties, final String content, final List<File> attachments,
            final Long timeout) throws PetalsServiceException {
        // The pattern is resolved before the try, so an unknown MEP raises toPattern's own
        // exception rather than the "Message injection failed" wrapper.
        final MessageExchangeImpl exchange = new MessageExchangeImpl(toPattern(mep));
        try {
            final RemoteMessageEngine engine = (RemoteMessageEngine) Naming.lookup("rmi://"
                    + connection.get("rmiIP") + ":" + connection.get("rmiPort") + "/" + connection.get("rmiContext"));
            exchange.setService(service);
            exchange.setInterfaceName(_interface);
            exchange.setOperation(operation);
            exchange.setEndpoint(new ServiceEndpointImpl(service, endpoint));
            // Both property lists and the attachment list must be non-null; an empty list simply
            // adds nothing.
            for (final Property property : mexProperties) {
                exchange.setProperty(property.getName(), property.getValue());
            }
            final NormalizedMessage in = exchange.createMessage();
            in.setContent(new StreamSource(new StringReader(content)));
            for (final Property property : nmProperties) {
                in.setProperty(property.getName(), property.getValue());
            }
            // The id is the file's name: stored files are matched by it when an exchange is deleted.
            for (final File attachment : attachments) {
                in.addAttachment(attachment.getName(), new DataHandler(new FileDataSource(attachment)));
            }
            exchange.setMessage(in, "IN");
            return engine.sendSync(exchange, timeout);
        } catch (final Exception e) {
            // Lookup failures, a failed cast, null lists and remote errors all land here, each
            // wrapped with its message and cause.
            throw new PetalsServiceException("Message injection failed: " + e.getMessage(), e);
        }
    }

    /**
     * Matches the exact, case-sensitive Mep text. "InOut" gives IN_OUT, while "inout" or a null
     * mep falls through to the exception.
     */
    private static URI toPattern(final String mep) throws PetalsServiceException {
        if (Mep.IN_ONLY.value().equals(mep)) {
            return MessageExchangeImpl.IN_ONLY;
        } else if (Mep.ROBUST_IN_ONLY.value().equals(mep)) {
            return MessageExchangeImpl.ROBUST_IN_ONLY;
        } else if (Mep.IN_OUT.value().equals(mep)) {
            return MessageExchangeImpl.IN_OUT;
        } else if (Mep.IN_OPTIONAL_OUT.value().equals(mep)) {
            return MessageExchangeImpl.IN_OPTIONAL_OUT;
        }
        throw new PetalsServiceException("Unknown MEP: " + mep);
    }
}
