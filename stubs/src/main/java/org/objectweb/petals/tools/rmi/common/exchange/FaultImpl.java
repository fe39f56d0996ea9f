/* Stand-in for the RMI injection library: a Serializable fault. */
package org.objectweb.petals.tools.rmi.common.exchange;

import javax.jbi.messaging.Fault;

public class FaultImpl extends NormalizedMessageImpl implements Fault {

    private static final long serialVersionUID = 1L;
}
