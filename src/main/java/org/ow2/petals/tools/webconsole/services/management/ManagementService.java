/*
 * Declares the operations the console runs against one node. Components, service assemblies and
 * shared libraries are installed from a URL, and are then started, stopped, shut down or removed
 * by name. Inventories, states, endpoints and topology are read back. Every operation except
 * getLoadedInstaller declares PetalsServiceException. Instances come from
 * ManagementServiceFactory.getService, which builds each one around a new JMX client.
 */
package org.ow2.petals.tools.webconsole.services.management;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;

import org.ow2.petals.tools.webconsole.services.PetalsService;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.w3c.dom.Document;

/**
 * Administration of one ESB node: its components, shared libraries, service assemblies, endpoints
 * and topology.
 */
public interface ManagementService extends PetalsService {

    void startComponent(String componentName) throws PetalsServiceException;

    void stopComponent(String componentName) throws PetalsServiceException;

    void shutdownComponent(String componentName) throws PetalsServiceException;

    /**
     * Components and engines are listed as JMX object names, while the service assembly and shared
     * library inventories give plain name strings.
     */
    ObjectName[] componentsInventory() throws PetalsServiceException;

    ObjectName[] enginesInventory() throws PetalsServiceException;

    String[] serviceAssembliesInventory() throws PetalsServiceException;

    String[] sharedLibrariesInventory() throws PetalsServiceException;

    /**
     * The attribute map and the installer string have the same types as the results of
     * getConfigComponent and getLoadedInstaller.
     */
    void installComponent(URL fileURL, Map<MBeanAttributeInfo, Object> attributes, String loadedInstaller)
            throws PetalsServiceException;

    /**
     * InstallServiceAssemblyBBean.beginInstall passes the file URL of the copy that
     * storeServiceAssembly made in the repository's service-assemblies folder.
     */
    void installServiceAssembly(URL fileURL) throws PetalsServiceException;

    void installSharedLibrary(URL sharedLibraryURL) throws PetalsServiceException;

    void startServiceAssembly(String saName) throws PetalsServiceException;

    void stopServiceAssembly(String saName) throws PetalsServiceException;

    void uninstallComponent(String componentName) throws PetalsServiceException;

    void uninstallServiceAssembly(String saName) throws PetalsServiceException;

    void uninstallSharedLibrary(String sharedLibraryName) throws PetalsServiceException;

    void shutdownServiceAssembly(String saName) throws PetalsServiceException;

    Set<Map<String, String>> getTopology() throws PetalsServiceException;

    String getComponentState(String componentName) throws PetalsServiceException;

    List<Map<String, Object>> getAllEndpoints() throws PetalsServiceException;

    String getServiceAssemblyState(String sa) throws PetalsServiceException;

    /**
     * Loads a new installer from the component archive and gives its configuration attributes.
     */
    Map<MBeanAttributeInfo, Object> getConfigComponent(URL fileURL) throws PetalsServiceException;

    Document getDocument(String serviceName, String endpointName) throws PetalsServiceException;

    String getLoadedInstaller();

    /**
     * Gives a map of the same form that setRuntimeAttributes takes back for the same component
     * name.
     */
    Map<MBeanAttributeInfo, Object> recoverRuntimeAttributes(String componentName) throws PetalsServiceException;

    void setRuntimeAttributes(Map<MBeanAttributeInfo, Object> attributes, String componentName)
            throws PetalsServiceException;

    void forceUnloadInstaller(String componentName) throws PetalsServiceException;

    void forceUnDeploy(String serviceAssemblyName) throws PetalsServiceException;
}
