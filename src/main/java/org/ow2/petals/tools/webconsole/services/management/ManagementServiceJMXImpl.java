/*
 * Carries out the web console's management operations through a Petals JMX client. Each method
 * takes the needed sub-client (component, admin, deployment, installation, endpoint registry,
 * runtime configuration or Petals admin) from the one JMXClient field, makes one call or a
 * state-checked call, and rethrows the client's checked exceptions as PetalsServiceException.
 * setJmxClient must run before any operation. Component and service-assembly lifecycle methods
 * read the current state string first and issue start, stop or shutdown only from the states they
 * allow. Installing a component takes two steps: getConfigComponent loads an installer from an
 * archive and records its name, then installComponent loads that installer by name, applies the
 * attributes and installs.
 */
package org.ow2.petals.tools.webconsole.services.management;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;
import javax.management.RuntimeOperationsException;

import org.ow2.petals.jmx.ComponentClient;
import org.ow2.petals.jmx.ConfigurationInstallerComponentClient;
import org.ow2.petals.jmx.DeploymentServiceClient;
import org.ow2.petals.jmx.InstallationServiceClient;
import org.ow2.petals.jmx.InstallerComponentClient;
import org.ow2.petals.jmx.JMXClient;
import org.ow2.petals.jmx.RuntimeConfigurationComponentClient;
import org.ow2.petals.jmx.exception.AdminDoesNotExistException;
import org.ow2.petals.jmx.exception.AdminServiceErrorException;
import org.ow2.petals.jmx.exception.AttributeErrorException;
import org.ow2.petals.jmx.exception.ComponentDoesNotExistException;
import org.ow2.petals.jmx.exception.ComponentErrorException;
import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.jmx.exception.DeploymentServiceDoesNotExistException;
import org.ow2.petals.jmx.exception.DeploymentServiceErrorException;
import org.ow2.petals.jmx.exception.EndpointRegistryServiceDoesNotExistException;
import org.ow2.petals.jmx.exception.EndpointRegistryServiceErrorException;
import org.ow2.petals.jmx.exception.InstallationServiceDoesNotExistException;
import org.ow2.petals.jmx.exception.InstallationServiceErrorException;
import org.ow2.petals.jmx.exception.PerformActionErrorException;
import org.ow2.petals.jmx.exception.PetalsAdminDoesNotExistException;
import org.ow2.petals.jmx.exception.PetalsAdminServiceErrorException;
import org.ow2.petals.jmx.exception.RuntimeConfigurationDoesNotExistException;
import org.ow2.petals.jmx.exception.RuntimeConfigurationErrorException;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.w3c.dom.Document;

/**
 * Implementation of ManagementService, use Petals-jmx-client as jmx client
 * 
 * 
 */
public class ManagementServiceJMXImpl implements ManagementService {

    /**
     * Connection used by every operation; null until setJmxClient is called, and getJmxClient
     * refuses to return it while null.
     */
    private JMXClient jmxClient;

    /**
     * Name key property of the installer last loaded by getConfigComponent, overwritten on each
     * call; getLoadedInstaller hands it to callers, who pass it back as the installer name to
     * installComponent.
     */
    private String loadedInstaller;

    /**
     * {@inheritDoc}
     */
    @Override
    public void startComponent(final String componentName) throws PetalsServiceException {
        try {
            final ComponentClient cc = this.jmxClient.getComponentClient(componentName);
            // Start is accepted only from "Shutdown" or "Stopped"; "Started" gets its own "already
            // started" message and any other state is refused with the state in the text. Each
            // getState call is a separate query, so the state in the message is read again at that
            // point.
            if ("Started".equals(cc.getState())) {
                throw new PetalsServiceException("Component: " + componentName + " already started");
            }

            else if ("Shutdown".equals(cc.getState())
                    || "Stopped".equals(cc.getState())) {
                cc.start();
            } else {
                throw new PetalsServiceException("Can't perform start action, because the component: " + componentName
                        + " is in the following state: " + cc.getState());
            }
        } catch (final ComponentDoesNotExistException e) {
            // The three catch blocks wrap the cause unchanged, so callers deal with a single
            // exception type whatever failed in the client.
            throw new PetalsServiceException(e);
        } catch (final ComponentErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopComponent(final String componentName) throws PetalsServiceException {
        try {
            final ComponentClient cc = this.jmxClient.getComponentClient(componentName);
            // Only a "Started" component can be stopped; for example a component in "Shutdown"
            // gets an exception naming that state and no call is made.
            if ("Started".equals(cc.getState())) {
                cc.stop();
            } else {
                throw new PetalsServiceException("Can't stop the component: " + componentName
                        + " because, is it in the following state: " + cc.getState());
            }
        } catch (final ComponentDoesNotExistException e) {
            throw new PetalsServiceException(e);
        } catch (final ComponentErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void shutdownComponent(final String componentName) throws PetalsServiceException {
        try {
            final ComponentClient cc = this.jmxClient.getComponentClient(componentName);
            // Shutdown is allowed only from "Stopped", so a running component must first go
            // through stopComponent and then through this method.
            if ("Stopped".equals(cc.getState())) {
                cc.shutdown();
            } else {
                throw new PetalsServiceException("Can't shutdown the component: " + componentName
                        + " because, is it in the following state: " + cc.getState());
            }
        } catch (final ComponentDoesNotExistException e) {
            throw new PetalsServiceException(e);
        } catch (final ComponentErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObjectName[] componentsInventory() throws PetalsServiceException {
        try {
            // Returns the MBean names of binding components only; service engines come from
            // enginesInventory, so a full component list needs both calls.
            return this.jmxClient.getAdminServiceClient().getBindingComponents();
        } catch (final AdminServiceErrorException e) {
            throw new PetalsServiceException("Can't retrieve components from petals", e);
        } catch (final AdminDoesNotExistException e) {
            throw new PetalsServiceException("Can't find PetalsAdmin service", e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObjectName[] enginesInventory() throws PetalsServiceException {
        try {
            // Counterpart of componentsInventory for service engines, with the same exception
            // mapping.
            return this.jmxClient.getAdminServiceClient().getEngineComponents();
        } catch (final AdminServiceErrorException e) {
            throw new PetalsServiceException("Can't retrieve components from petals", e);
        } catch (final AdminDoesNotExistException e) {
            throw new PetalsServiceException("Can't find PetalsAdmin service", e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] serviceAssembliesInventory() throws PetalsServiceException {
        try {
            // Names of the service assemblies the deployment service reports as deployed.
            return this.jmxClient.getDeploymentServiceClient().getDeployedServiceAssemblies();
        } catch (final DeploymentServiceDoesNotExistException e) {
            throw new PetalsServiceException("Unable to find Deployment service", e);
        } catch (final DeploymentServiceErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] sharedLibrariesInventory() throws PetalsServiceException {
        try {
            // Names of installed shared libraries as reported by the installation service.
            return this.jmxClient.getInstallationServiceClient().getInstalledSharedLibraries();
        } catch (final InstallationServiceDoesNotExistException e) {
            throw new PetalsServiceException("Unable to find installation service", e);
        } catch (final InstallationServiceErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void installComponent(final URL fileURL, final Map<MBeanAttributeInfo, Object> attributes,
            final String loadedInstaller) throws PetalsServiceException {
        try {
            // The installer is looked up by the loadedInstaller name, normally the value recorded
            // by getConfigComponent when it loaded the archive; fileURL is not read in this
            // method.
            final InstallerComponentClient icc = this.jmxClient.getInstallationServiceClient().loadInstaller(
                    loadedInstaller);
            // The configuration installer client is fetched only when there are attributes to set,
            // so an empty map (which getConfigComponent returns when the installer exposes no
            // configuration) goes straight to install.
            if (!attributes.isEmpty()) {
                final ConfigurationInstallerComponentClient ccic = icc.getConfigurationInstallerClient();
                try {
                    // AttributeErrorException is wrapped here in the inner try; other failures
                    // from fetching the configuration client reach the outer catch blocks.
                    ccic.setAttributes(attributes);
                } catch (final AttributeErrorException e) {
                    throw new PetalsServiceException(e);
                }
            }
            // Install runs after the attributes are set, so the configured values are in place
            // when installation happens.
            icc.install();
        } catch (final PerformActionErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final InstallationServiceDoesNotExistException e) {
            throw new PetalsServiceException("Unable to find Installation service", e);
        } catch (final InstallationServiceErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void installServiceAssembly(final URL fileURL) throws PetalsServiceException {
        try {
            // Deploys the archive at the given URL directly; this method performs no state or
            // duplicate check of its own.
            this.jmxClient.getDeploymentServiceClient().deploy(fileURL);
        } catch (final DeploymentServiceDoesNotExistException e) {
            throw new PetalsServiceException(e);
        } catch (final DeploymentServiceErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void installSharedLibrary(final URL sharedLibraryURL) throws PetalsServiceException {
        try {
            // Installs the shared library archive at the URL; errors from the installation service
            // are wrapped.
            this.jmxClient.getInstallationServiceClient().installSharedLibrary(sharedLibraryURL);
        } catch (final InstallationServiceDoesNotExistException e) {
            throw new PetalsServiceException("Unable to find installation service", e);
        } catch (final InstallationServiceErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startServiceAssembly(final String saName) throws PetalsServiceException {
        try {
            final DeploymentServiceClient dsc = this.jmxClient.getDeploymentServiceClient();
            // Deployment is checked first, so an unknown name gets a "not deployed" message before
            // any state is looked up. Start is then issued only from "Shutdown" or "Stopped";
            // "Started" and any other state are refused. getState may run up to three times, each
            // a separate query.
            if (!dsc.isServiceAssemblyDeployed(saName)) {
                throw new PetalsServiceException(saName + " service-assembly is not deployed.");
            } else if ("Shutdown".equals(dsc.getState(saName))
                    || "Stopped".equals(dsc.getState(saName))) {
                dsc.start(saName);
            } else if ("Started".equals(dsc.getState(saName))) {
                throw new PetalsServiceException(saName + " service-assembly already started");
            } else {
                throw new PetalsServiceException(new StringBuilder().append("Can't start: ").append(saName)
                        .append(" service assembly, ").append("because is in the following state: ")
                        .append(dsc.getState(saName)).toString());
            }
        } catch (final DeploymentServiceDoesNotExistException e) {
            throw new PetalsServiceException("Unable to find Deployment service", e);
        } catch (final DeploymentServiceErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopServiceAssembly(final String saName) throws PetalsServiceException {
        try {
            final DeploymentServiceClient dsc = this.jmxClient.getDeploymentServiceClient();
            // This check takes the deployment client from jmxClient again instead of using dsc;
            // after it, only a "Started" assembly is stopped and any other state is reported in
            // the exception.
            if (!this.jmxClient.getDeploymentServiceClient().isServiceAssemblyDeployed(saName)) {
                throw new PetalsServiceException("Can't perform stop action, because the service-assembly: " + saName
                        + " is not deployed.");
            } else if ("Started".equals(dsc.getState(saName))) {
                dsc.stop(saName);
            }

            else {
                throw new PetalsServiceException(new StringBuilder().append("Can't stop ").append(saName)
                        .append(" service assembly, ").append("because is in the following state: ")
                        .append(dsc.getState(saName)).toString());
            }
        } catch (final DeploymentServiceDoesNotExistException e) {
            throw new PetalsServiceException("Unable to find Deployment service", e);
        } catch (final DeploymentServiceErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uninstallComponent(final String componentName) throws PetalsServiceException {
        try {
            // Loads the installer under the component's name; uninstall runs only when the
            // component is reported installed, and the installer is then unloaded either way. If
            // uninstall throws, the unload step is skipped.
            final InstallerComponentClient icc = this.jmxClient.getInstallationServiceClient().loadInstaller(
                    componentName);
            if (icc.isInstalled()) {
                icc.uninstall();
            }
            // Unloading follows uninstall because the installer loaded above is still needed for
            // the uninstall call.
            this.jmxClient.getInstallationServiceClient().unloadInstaller(componentName);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final PerformActionErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final InstallationServiceDoesNotExistException e) {
            throw new PetalsServiceException(e);
        } catch (final InstallationServiceErrorException e) {
            throw new PetalsServiceException(e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uninstallServiceAssembly(final String saName) throws PetalsServiceException {
        try {
            // Undeploys by name; this method does no deployment or state check before the call.
            this.jmxClient.getDeploymentServiceClient().undeploy(saName);
        } catch (final DeploymentServiceDoesNotExistException e) {
            throw new PetalsServiceException("Unable to find Deployment service", e);
        } catch (final DeploymentServiceErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uninstallSharedLibrary(final String sharedLibraryName) throws PetalsServiceException {
        try {
            // The client reports failure as a false return rather than an exception; it is turned
            // into a PetalsServiceException so callers see it like any other error.
            if (!this.jmxClient.getInstallationServiceClient().uninstallSharedLibrary(sharedLibraryName)) {
                throw new PetalsServiceException("Unable to uninstall '" + sharedLibraryName
                        + "' shared library, check petals terminal");
            }
        } catch (final InstallationServiceDoesNotExistException e) {
            throw new PetalsServiceException("Unable to find installation service", e);
        } catch (final InstallationServiceErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void shutdownServiceAssembly(final String saName) throws PetalsServiceException {
        try {
            final DeploymentServiceClient dsc = this.jmxClient.getDeploymentServiceClient();

            // An undeployed name is refused first; after that shutdown is issued only from
            // "Stopped", and any other state, "Started" included, is reported in the exception.
            if (!dsc.isServiceAssemblyDeployed(saName)) {
                throw new PetalsServiceException("This service assembly: " + saName + ", is not deployed");
            } else if ("Stopped".equals(dsc.getState(saName))) {
                dsc.shutdown(saName);
            } else {
                throw new PetalsServiceException("Can't shutdown the service assembly: " + saName
                        + " because, is in the following state: " + dsc.getState(saName));
            }
        } catch (final DeploymentServiceDoesNotExistException e) {
            throw new PetalsServiceException(e);
        } catch (final DeploymentServiceErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }

    }

    /**
     * @return the PetalsJMXClient
     */
    public JMXClient getJmxClient() throws PetalsServiceException {
        // Guard used by the methods that go through this getter: a missing client becomes a
        // PetalsServiceException, and because the field is null here the message ends in "null".
        if (this.jmxClient != null) {
            return this.jmxClient;
        } else {
            throw new PetalsServiceException("PEtALS connection lost: PetalsJMXClient " + this.jmxClient);
        }
    }

    /**
     * Reads the topology from the Petals admin service through getJmxClient, so a missing client
     * yields the "connection lost" error; all three client failures share one message and keep
     * their cause.
     */
    @Override
    public Set<Map<String, String>> getTopology() throws PetalsServiceException {
        try {

            return getJmxClient().getPetalsAdminServiceClient().retrieveTopology();
        } catch (PetalsAdminServiceErrorException e) {
            throw new PetalsServiceException("Can't get petals topology", e);
        } catch (PetalsAdminDoesNotExistException e) {
            throw new PetalsServiceException("Can't get petals topology", e);
        } catch (ConnectionErrorException e) {
            throw new PetalsServiceException("Can't get petals topology", e);
        }
    }

    /**
     * @param jmxClient
     *            the PetalsJMXClient to set
     */
    public void setJmxClient(final JMXClient jmxClient) throws PetalsServiceException {
        // No validation is done; passing null is accepted and makes getJmxClient throw on later
        // calls.
        this.jmxClient = jmxClient;
    }

    /**
     * @return Component state
     */
    @Override
    public String getComponentState(final String componentName) throws PetalsServiceException {
        try {
            // Returns the raw state string, the same values ("Started", "Stopped", "Shutdown")
            // that the component lifecycle methods compare against.
            final ComponentClient cc = getJmxClient().getComponentClient(componentName);
            return cc.getState();
        } catch (final ComponentDoesNotExistException e) {
            throw new PetalsServiceException(e);
        } catch (final ComponentErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }
    }

    /**
     * @return List of registered endpoints
     */
    @Override
    public List<Map<String, Object>> getAllEndpoints() throws PetalsServiceException {
        try {
            // Each map in the list describes one endpoint as returned by the endpoint registry
            // client; registry lookup failures are reported as the monitoring service being
            // missing.
            return getJmxClient().getEndpointRegistryClient().getAllEndpoints();
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final EndpointRegistryServiceDoesNotExistException e) {
            throw new PetalsServiceException("Unable to find Monitoring Service", e);
        } catch (final EndpointRegistryServiceErrorException e) {
            throw new PetalsServiceException(e);
        }
    }

    /**
     * @return Service assembly state
     */
    @Override
    public String getServiceAssemblyState(final String sa) throws PetalsServiceException {
        try {
            // Returns the state string compared by the service-assembly lifecycle methods; no
            // deployment check is made first.
            return getJmxClient().getDeploymentServiceClient().getState(sa);
        } catch (final DeploymentServiceDoesNotExistException e) {
            throw new PetalsServiceException("Unable to find Deployment service", e);
        } catch (final DeploymentServiceErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }
    }

    @Override
    public Map<MBeanAttributeInfo, Object> getConfigComponent(final URL fileURL) throws PetalsServiceException {
        // Loads a new installer from the archive URL; this installer stays loaded on the server
        // until installComponent, uninstallComponent or forceUnloadInstaller deals with it.
        try {
            final InstallerComponentClient icc = this.jmxClient.getInstallationServiceClient()
                    .loadNewInstaller(fileURL);
            // The installer's name key property is stored before the attributes are read, so it is
            // recorded even if reading the attributes fails below.
            this.loadedInstaller = icc.getMBeanName().getKeyProperty("name");
            Map<MBeanAttributeInfo, Object> attributes;
            try {
                final ConfigurationInstallerComponentClient cicc = icc.getConfigurationInstallerClient();
                // Attributes of the installer's configuration MBean, keyed by attribute metadata,
                // which the caller may edit and pass to installComponent.
                attributes = cicc.getAttributes();
            } catch (final AttributeErrorException e) {
                throw new PetalsServiceException(e);
            } catch (final PerformActionErrorException e) {
                throw new PetalsServiceException(e);
            } catch (final RuntimeOperationsException e) {
                // RuntimeOperationsException is taken to mean the installer has no configuration
                // to offer; an empty mutable map is returned, so installComponent later skips the
                // configuration step.
                attributes = new HashMap<MBeanAttributeInfo, Object>();
            }
            return attributes;

        } catch (final InstallationServiceDoesNotExistException e) {
            throw new PetalsServiceException("Unable to find Installation service", e);
        } catch (final InstallationServiceErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }
    }

    @Override
    public Document getDocument(final String serviceName, final String endpointName) throws PetalsServiceException {
        Document result = null;
        // The registry is queried only when both names are non-null and non-empty; for example
        // ("svc", "") returns null without contacting the server.
        if (serviceName != null && !serviceName.equals("") && endpointName != null && !endpointName.equals("")) {
            try {
                result = getJmxClient().getEndpointRegistryClient().getDescription(serviceName, endpointName);
            } catch (final ConnectionErrorException e) {
                throw new PetalsServiceException(e);
            } catch (final EndpointRegistryServiceDoesNotExistException e) {
                throw new PetalsServiceException("Unable to find Monitoring Service", e);
            } catch (final EndpointRegistryServiceErrorException e) {
                throw new PetalsServiceException(e);
            }
        }
        return result;
    }

    @Override
    public String getLoadedInstaller() {
        // Null until getConfigComponent has loaded an installer; afterwards the name of the most
        // recent one.
        return this.loadedInstaller;
    }

    @Override
    public Map<MBeanAttributeInfo, Object> recoverRuntimeAttributes(final String componentName)
            throws PetalsServiceException {
        try {
            // Reads the attribute set of the component's runtime configuration MBean; a component
            // without one surfaces as a wrapped RuntimeConfigurationDoesNotExistException.
            final RuntimeConfigurationComponentClient rcc = getJmxClient().getRuntimeConfigurationClient(componentName);
            return rcc.getConfigurationMBeanAttributes();
        } catch (final RuntimeConfigurationDoesNotExistException e) {
            throw new PetalsServiceException(e);
        } catch (final RuntimeConfigurationErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final PerformActionErrorException e) {
            throw new PetalsServiceException(e);
        }
    }

    @Override
    public void setRuntimeAttributes(final Map<MBeanAttributeInfo, Object> attributes, final String componentName)
            throws PetalsServiceException {
        try {
            // Writes the given attributes to the component's runtime configuration MBean; the map
            // has the shape returned by recoverRuntimeAttributes.
            final RuntimeConfigurationComponentClient rcc = getJmxClient().getRuntimeConfigurationClient(componentName);
            rcc.setAttributes(attributes);

        } catch (final RuntimeConfigurationDoesNotExistException e) {
            throw new PetalsServiceException(e);
        } catch (final RuntimeConfigurationErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final PerformActionErrorException e) {
            throw new PetalsServiceException(e);
        }

    }

    @Override
    public void forceUnloadInstaller(final String componentName) throws PetalsServiceException {
        try {
            // Calls the client's forced unload for the named installer with no installed-state
            // check, unlike uninstallComponent.
            final InstallationServiceClient ics = this.jmxClient.getInstallationServiceClient();
            ics.forceUnloadInstaller(componentName);

        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final InstallationServiceDoesNotExistException e) {
            throw new PetalsServiceException(e);
        } catch (final InstallationServiceErrorException e) {
            throw new PetalsServiceException(e);
        }
    }

    @Override
    public void forceUnDeploy(final String serviceAssemblyName) throws PetalsServiceException {
        try {
            // Calls the client's forced undeploy for the named service assembly without the
            // deployment or state checks used by the lifecycle methods.
            final DeploymentServiceClient dsc = this.jmxClient.getDeploymentServiceClient();
            dsc.forceUndeploy(serviceAssemblyName);

        } catch (final DeploymentServiceErrorException e) {
            throw new PetalsServiceException(e);
        } catch (final DeploymentServiceDoesNotExistException e) {
            throw new PetalsServiceException(e);
        } catch (final ConnectionErrorException e) {
            throw new PetalsServiceException(e);
        }
    }

}
