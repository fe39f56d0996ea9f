/* Stand-in for the ESB's JMX client library: a component's life cycle. */
package org.ow2.petals.jmx;

import javax.jbi.management.ComponentLifeCycleMBean;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.ComponentErrorException;
import org.ow2.petals.jmx.exception.ConnectionErrorException;

public class ComponentClient extends MBeanClient {

    ComponentClient(final MBeanServerConnection connection, final ObjectName name) {
        super(connection, name);
    }

    /** "Started", "Stopped" or "Shutdown". */
    public String getState() throws ComponentErrorException, ConnectionErrorException {
        return call(ComponentErrorException::new, () -> lifeCycle().getCurrentState());
    }

    public void start() throws ComponentErrorException, ConnectionErrorException {
        call(ComponentErrorException::new, () -> {
            lifeCycle().start();
            return null;
        });
    }

    public void stop() throws ComponentErrorException, ConnectionErrorException {
        call(ComponentErrorException::new, () -> {
            lifeCycle().stop();
            return null;
        });
    }

    public void shutdown() throws ComponentErrorException, ConnectionErrorException {
        call(ComponentErrorException::new, () -> {
            lifeCycle().shutDown();
            return null;
        });
    }

    private ComponentLifeCycleMBean lifeCycle() {
        return proxy(ComponentLifeCycleMBean.class);
    }
}
