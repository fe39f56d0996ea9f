package org.ow2.petals.tools.webconsole.services.rmiinjector;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.jbi.messaging.MessageExchange;
import javax.xml.namespace.QName;

import org.ow2.petals.tools.webconsole.services.PetalsService;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.ow2.petals.tools.webconsole.services.rmiinjector.model.Property;

/**
 * Injects messages into a node through its RMI engine.
 */
public interface RmiInjectorService extends PetalsService {

    /**
     * Sends one exchange and waits for its answer.
     * @param connection the engine's rmiIP, rmiPort and rmiContext
     * @param mep the {@link org.ow2.petals.tools.webconsole.services.rmiinjector.model.Mep} value
     * @param content the XML of the IN message
     * @param attachments files attached to the IN message, each under its file name
     * @param timeout the timeout of the synchronous send
     * @return the answered exchange
     * @throws PetalsServiceException if the exchange can't be built or sent
     */
    MessageExchange injectMessage(Map<String, String> connection, QName _interface,
            List<Property> nmProperties, QName service, String endpoint, QName operation, String mep,
            List<Property> mexProperties, String content, List<File> attachments, Long timeout)
            throws PetalsServiceException;
}
