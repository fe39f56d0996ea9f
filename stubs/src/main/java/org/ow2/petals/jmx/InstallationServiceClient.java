/* Stand-in for the ESB's JMX client library: the node's installation service (component installers
 * and shared libraries). */
package org.ow2.petals.jmx;

import java.net.URL;

import javax.jbi.management.InstallationServiceMBean;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.jmx.exception.InstallationServiceErrorException;

public class InstallationServiceClient extends MBeanClient {

    InstallationServiceClient(final MBeanServerConnection connection, final ObjectName name) {
        super(connection, name);
    }

    public String[] getInstalledSharedLibraries() throws InstallationServiceErrorException, ConnectionErrorException {
        return call(InstallationServiceErrorException::new,
                () -> (String[]) this.connection.getAttribute(this.name, "InstalledSharedLibraries"));
    }

    public void installSharedLibrary(final URL slURL) throws InstallationServiceErrorException,
            ConnectionErrorException {
        call(InstallationServiceErrorException::new, () -> service().installSharedLibrary(slURL.toString()));
    }

    /** False when the node has no such shared library. */
    public boolean uninstallSharedLibrary(final String slName) throws InstallationServiceErrorException,
            ConnectionErrorException {
        return call(InstallationServiceErrorException::new, () -> service().uninstallSharedLibrary(slName));
    }

    /** Loads the installer of the component archive at that URL. */
    public InstallerComponentClient loadNewInstaller(final URL componentURL)
            throws InstallationServiceErrorException, ConnectionErrorException {
        return installer(call(InstallationServiceErrorException::new,
                () -> service().loadNewInstaller(componentURL.toString())));
    }

    /** The installer loaded for that component, or one for an installed component. */
    public InstallerComponentClient loadInstaller(final String componentName)
            throws InstallationServiceErrorException, ConnectionErrorException {
        return installer(call(InstallationServiceErrorException::new, () -> service().loadInstaller(componentName)));
    }

    public void unloadInstaller(final String componentName) throws InstallationServiceErrorException,
            ConnectionErrorException {
        call(InstallationServiceErrorException::new, () -> service().unloadInstaller(componentName, false));
    }

    public void forceUnloadInstaller(final String componentName) throws InstallationServiceErrorException,
            ConnectionErrorException {
        call(InstallationServiceErrorException::new, () -> service().unloadInstaller(componentName, true));
    }

    private InstallationServiceMBean service() {
        return proxy(InstallationServiceMBean.class);
    }

    private InstallerComponentClient installer(final ObjectName installer) throws InstallationServiceErrorException {
        if (installer == null) {
            throw new InstallationServiceErrorException("The node gave no installer", null);
        }
        return new InstallerComponentClient(this.connection, installer);
    }
}
