/* Stand-in for the RMI injection library: the remote interface of the node's RMI engine. */
package org.objectweb.petals.tools.rmi.common.serverside;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.jbi.messaging.MessageExchange;

public interface RemoteMessageEngine extends Remote {

    /**
     * Sends a Serializable exchange to its endpoint and gives it back answered (OUT, fault, error
     * or done).
     */
    MessageExchange sendSync(MessageExchange exchange, long timeout) throws RemoteException;
}
