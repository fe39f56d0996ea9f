/* Stand-in for the ESB's JMX client library: a component installer. */
package org.ow2.petals.jmx;

import javax.jbi.management.InstallerMBean;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.jmx.exception.PerformActionErrorException;

public class InstallerComponentClient extends MBeanClient {

    InstallerComponentClient(final MBeanServerConnection connection, final ObjectName name) {
        super(connection, name);
    }

    /** The installer's MBean name (key "name": the component). */
    public ObjectName getMBeanName() {
        return this.name;
    }

    public ConfigurationInstallerComponentClient getConfigurationInstallerClient()
            throws PerformActionErrorException, ConnectionErrorException {
        return new ConfigurationInstallerComponentClient(this.connection, call(PerformActionErrorException::new,
                () -> installer().getInstallerConfigurationMBean()));
    }

    public void install() throws PerformActionErrorException, ConnectionErrorException {
        call(PerformActionErrorException::new, () -> installer().install());
    }

    public boolean isInstalled() throws PerformActionErrorException, ConnectionErrorException {
        return call(PerformActionErrorException::new, () -> installer().isInstalled());
    }

    public void uninstall() throws PerformActionErrorException, ConnectionErrorException {
        call(PerformActionErrorException::new, () -> {
            installer().uninstall();
            return null;
        });
    }

    private InstallerMBean installer() {
        return proxy(InstallerMBean.class);
    }
}
