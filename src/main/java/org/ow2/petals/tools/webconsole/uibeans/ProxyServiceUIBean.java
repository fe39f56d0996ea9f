/*
 * Builds a proxy service assembly for a WSDL service that was picked earlier, then installs it.
 * load copies the selected service and WSDL file from the session's addWSDLUIBean and derives
 * default SU names and addresses from the service's local name. It also reads the server list from
 * the session's managementUIBean. submitCreateProxy rewrites the WSDL's SOAP address, has the
 * proxyfication service build the assembly, stores it and installs it on the server named by
 * selectedServerName, then clears temporary repository files. addProxy installs a given assembly
 * file over JMX on selectedServer, and both methods rethrow checked exceptions as
 * NonLocalizedError.
 */
package org.ow2.petals.tools.webconsole.uibeans;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.ow2.easywsdl.wsdl.api.Service;
import org.ow2.easywsdl.wsdl.api.WSDLException;
import org.ow2.opensuit.core.error.NonLocalizedError;
import org.ow2.petals.tools.webconsole.business.InstallServiceAssemblyBBean;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.ow2.petals.tools.webconsole.services.management.ManagementService;
import org.ow2.petals.tools.webconsole.services.management.ManagementServiceFactory;
import org.ow2.petals.tools.webconsole.services.proxyfication.ProxyficationService;
import org.ow2.petals.tools.webconsole.services.proxyfication.ProxyficationServiceFactory;
import org.ow2.petals.tools.webconsole.to.ServerTO;
import org.ow2.petals.tools.webconsole.util.GeneralHelper;

/**
 * Holds the form state between requests, so load must run before submitCreateProxy, which reads
 * selectedService and the names load derives.
 */
public class ProxyServiceUIBean {

    /**
     * Kept as a String because timeout is a String field passed unchanged to addProxy.
     */
    private static final String DEFAULT_TIMEOUT = "30";

    /**
     * With a service local name of Weather, load builds proxyName as sa-Weather-Proxy.
     */
    private static final String DEFAULT_PROXYNAME_BEGIN = "sa-";

    private static final String DEFAULT_PROXYNAME_ENDING = "-Proxy";

    /**
     * For local name Weather, suProviderName becomes su-Weather-Provide.
     */
    private static final String DEFAULT_PROVIDERNAME_BEGIN = "su-";

    private static final String DEFAULT_PROVIDERNAME_ENDING = "-Provide";

    /**
     * Gives the provider address WeatherProxy for Weather; submitCreateProxy also appends it to
     * the WSDL file URI to name the rewritten WSDL.
     */
    private static final String DEFAULT_PROVIDERADDR = "Proxy";

    private static final String DEFAULT_RESTCONSUMERSUNAME_BEGIN = "su-";

    /**
     * Unlike the provider ending, this has no leading hyphen, so Weather gives
     * su-WeatherRESTProxyConsume.
     */
    private static final String DEFAULT_RESTCONSUMERSUNAME_ENDING = "RESTProxyConsume";

    /**
     * For Weather the REST consumer address becomes WeatherRESTProxy.
     */
    private static final String DEFAULT_RESTCONSUMERSUADDR = "RESTProxy";

    private static final String DEFAULT_SOAPCONSUMERSUNAME_BEGIN = "su-";

    /**
     * Weather gives su-WeatherSOAPProxyConsume, again with no hyphen before the ending.
     */
    private static final String DEFAULT_SOAPCONSUMERSUNAME_ENDING = "SOAPProxyConsume";

    /**
     * For Weather the SOAP consumer address becomes WeatherSOAPProxy.
     */
    private static final String DEFAULT_SOAPCONSUMERSUADDR = "SOAPProxy";

    /**
     * Set by load from addWSDLUIBean; its QName local part seeds every default name below.
     */
    private Service selectedService;

    private File wsdlProvided;

    /**
     * Passed to the proxyfication service's addProxy together with soap, with soap first and rest
     * second.
     */
    private boolean rest;

    private boolean soap;

    private String proxyName;

    private String timeout;

    /**
     * load leaves this and suProviderAddr untouched when the service is internal, so on a fresh
     * bean they stay null unless set through the form.
     */
    private String suProviderName;

    private String suProviderAddr;

    private String RESTConsumerSUName;

    private String RESTConsumerSUAddr;

    /**
     * Not given a default by load; stays null until its setter is called, as do the two prefix
     * fields below.
     */
    private String RESTNameSpaceURI;

    private String RESTNameSpacePrefix;

    private String RESTNSRemovedPrefix;

    private String SOAPConsumerSUName;

    private String SOAPConsumerSUAddr;

    /**
     * Filled by load from the domain held by managementUIBean.
     */
    private List<ServerTO> servers;

    /**
     * Used only by addProxy, while submitCreateProxy targets the server by selectedServerName
     * instead.
     */
    private ServerTO selectedServer;

    private String selectedServerName;

    /**
     * loads attributes from the already built objects
     * 
     * @param request
     */
    public void load(final HttpServletRequest request) {
        // The session must already hold addWSDLUIBean; if it is absent, the next line throws
        // NullPointerException.
        final AddWSDLUIBean addWSDLBean = (AddWSDLUIBean) request.getSession().getAttribute("addWSDLUIBean");
        this.selectedService = addWSDLBean.getSelectedService();
        this.wsdlProvided = addWSDLBean.getWsdlProvided();

        // Every call resets timeout to 30 and overwrites all derived names, discarding earlier
        // form input.
        this.timeout = DEFAULT_TIMEOUT;
        this.proxyName = DEFAULT_PROXYNAME_BEGIN + this.selectedService.getQName().getLocalPart()
                + DEFAULT_PROXYNAME_ENDING;

        // Provider SU name and address are only derived for services that are not internal.
        if (!addWSDLBean.isInternalService()) {
            this.suProviderName = DEFAULT_PROVIDERNAME_BEGIN + this.selectedService.getQName().getLocalPart()
                    + DEFAULT_PROVIDERNAME_ENDING;
            this.suProviderAddr = this.selectedService.getQName().getLocalPart() + DEFAULT_PROVIDERADDR;
        }

        this.RESTConsumerSUName = DEFAULT_RESTCONSUMERSUNAME_BEGIN + this.selectedService.getQName().getLocalPart()
                + DEFAULT_RESTCONSUMERSUNAME_ENDING;
        this.RESTConsumerSUAddr = this.selectedService.getQName().getLocalPart() + DEFAULT_RESTCONSUMERSUADDR;

        this.SOAPConsumerSUName = DEFAULT_SOAPCONSUMERSUNAME_BEGIN + this.selectedService.getQName().getLocalPart()
                + DEFAULT_SOAPCONSUMERSUNAME_ENDING;
        this.SOAPConsumerSUAddr = this.selectedService.getQName().getLocalPart() + DEFAULT_SOAPCONSUMERSUADDR;

        // The session must also hold managementUIBean, or this line throws NullPointerException.
        this.servers = ((ManagementUIBean) request.getSession().getAttribute("managementUIBean")).getDomain()
                .getServers();
    }

    /**
     * creates the proxy service assembly and performs the installation at the
     * server
     * 
     * @param request
     * @return
     * @throws NonLocalizedError
     */
    public String submitCreateProxy(final HttpServletRequest request) throws NonLocalizedError {
        // WSDL file and version are read from the session bean again here, not from the
        // wsdlProvided field.
        final AddWSDLUIBean addWSDLBean = (AddWSDLUIBean) request.getSession().getAttribute("addWSDLUIBean");

        ProxyficationService proxyficationService = null;
        try {
            proxyficationService = (ProxyficationService) ProxyficationServiceFactory.getInstance().getService();
        }
        catch (final PetalsServiceException e) {
            throw new NonLocalizedError("Petals service error", e.getLocalizedMessage(), e);
        }

        URI uriNewWSDL = null;
        try {
            // Appends Proxy to the WSDL file URI string, so file:/repo/wsdl/weather.wsdl becomes
            // file:/repo/wsdl/weather.wsdlProxy in the same directory.
            uriNewWSDL = new URI(addWSDLBean.getWsdlProvided().toURI() + DEFAULT_PROVIDERADDR);
        }
        catch (final URISyntaxException e3) {
            final NonLocalizedError except = new NonLocalizedError("Uri syntax error", e3.getLocalizedMessage());
            except.setType((short) 0);
            throw except;

        }
        File newWsdlFile = null;

        try {
            // The SOAP address is rewritten using suProviderAddr, and the resulting file is passed
            // last to addProxy as newWsdlFile.
            newWsdlFile = proxyficationService.modifySoapAddressWSDL(addWSDLBean.getWsdlProvided(), addWSDLBean
                    .getWsdlProvided().getParentFile(), new File(uriNewWSDL), this.suProviderAddr);
        }
        catch (final WSDLException e1) {
            throw new NonLocalizedError("WSDL exception error", e1.getLocalizedMessage(), e1);
        }
        catch (final IOException e1) {
            throw new NonLocalizedError("IO exception error", e1.getLocalizedMessage(), e1);
        }
        catch (final URISyntaxException e1) {
            final NonLocalizedError except = new NonLocalizedError("Uri syntax error", e1.getLocalizedMessage());
            except.setType((short) 0);
            throw except;
        }

        File proxySAToInstall = null;
        try {
            // All arguments are positional, and most are Strings, so a swap still compiles.
            // suProviderName names the provide SU, suProviderAddr is its address, and
            // SOAPConsumerSUAddr is passed twice.
            proxySAToInstall = proxyficationService.addProxy(this.soap, this.rest, this.selectedService.getQName()
                    .getLocalPart(), this.SOAPConsumerSUAddr, this.suProviderName, addWSDLBean.getWsdlVersion(),
                    this.selectedService.getInterface().getQName().getLocalPart(),
                    this.selectedService.getInterface().getQName().getNamespaceURI(), this.timeout,
                    this.suProviderAddr, this.selectedService.getQName().getNamespaceURI(), this.SOAPConsumerSUAddr,
                    this.RESTConsumerSUAddr, this.RESTNameSpacePrefix, this.RESTNameSpaceURI, this.RESTNSRemovedPrefix,
                    addWSDLBean.getWsdlProvided(), this.proxyName, addWSDLBean.getWsdlProvided().getParentFile(),
                    this.RESTConsumerSUName, this.SOAPConsumerSUName, newWsdlFile);
        }
        catch (final WSDLException e1) {
            throw new NonLocalizedError("WSDL exception error", e1.getLocalizedMessage(), e1);
        }
        catch (final PetalsServiceException e) {
            throw new NonLocalizedError("Petals service error", e.getLocalizedMessage(), e);
        }

        // Fetched after the assembly is built; it is needed both for the install and for the
        // reconnect that follows.
        final ManagementUIBean managementUIBean = (ManagementUIBean) request.getSession()
                .getAttribute("managementUIBean");

        final InstallServiceAssemblyBBean businessBean = new InstallServiceAssemblyBBean();
        URL urlProxy = null;
        try {
            // storeServiceAssembly returns the stored assembly's URL, and its string form is what
            // beginInstall installs on selectedServerName.
            urlProxy = businessBean.storeServiceAssembly(proxySAToInstall, request);
            businessBean.beginInstall(request, managementUIBean, urlProxy.toString(), this.selectedServerName);
        }
        catch (final URISyntaxException ex) {
            final NonLocalizedError except = new NonLocalizedError("Uri syntax error", ex.getLocalizedMessage());
            except.setType((short) 0);
            throw except;
        }
        catch (final IOException ex) {
            throw new NonLocalizedError("IO exception error", ex.getLocalizedMessage(), ex);
        }
        catch (final PetalsServiceException ex) {
            throw new NonLocalizedError("Petals service error", ex.getLocalizedMessage(), ex);
        }

        // Reached only when storing and installing returned normally, because every failure above
        // throws.
        managementUIBean.reconnect(request);

        try {
            // Removes the stored copy at repository/service-assemblies/<assembly file name>;
            // File.delete reports failure by returning false, so a copy that stays behind does not
            // stop the method.
            final File tempSA = new File(new URI(GeneralHelper.getRepositoryFile(request).toURI() + "/service-assemblies/"
                    + proxySAToInstall.getName()));
            if (tempSA.exists()) {
                tempSA.delete();
            }
        }
        catch (final URISyntaxException e) {
            final NonLocalizedError except = new NonLocalizedError("Uri syntax error", e.getLocalizedMessage());
            except.setType((short) 0);
            throw except;
        }
        catch (final IOException e) {
            throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);
        }

        try {
            // The repository's wsdl directory is emptied only when it exists.
            final File tempWSDLtree = new File(new URI(GeneralHelper.getRepositoryFile(request).toURI() + "/wsdl"));

            if (tempWSDLtree.exists()) {
                GeneralHelper.deleteDirectoryContent(tempWSDLtree);
            }
        }
        catch (final URISyntaxException e) {
            final NonLocalizedError except = new NonLocalizedError("Uri syntax error", e.getLocalizedMessage());
            except.setType((short) 0);
            throw except;
        }
        catch (final IOException e) {
            throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);
        }
        // Returned only after every step above completed without throwing.
        return "success";
    }

    /**
     * add a proxy service assembly
     * 
     * @param proxySAFile
     * @param request
     * @throws NonLocalizedError
     */
    public void addProxy(final File proxySAFile, final HttpServletRequest request) throws NonLocalizedError {

        // selectedServer must be set before this call; its host, JMX port, login and password open
        // the management connection.
        ManagementService service = null;
        try {
            // The port string is parsed here, so a value such as 77a0 throws
            // NumberFormatException, which is reported with the port text.
            service = ManagementServiceFactory.getInstance().getService(this.selectedServer.getHost(),
                    Integer.valueOf(this.selectedServer.getJmxPort()),
                    this.selectedServer.getJmxLogin(), this.selectedServer.getJmxPassword());
        }
        catch (final NumberFormatException e) {
            final NonLocalizedError except = new NonLocalizedError("Number format error", "The port value: "
                    + this.selectedServer.getJmxPort() + " is not properly formatted "
                    + e.getLocalizedMessage());
            except.setType((short) 0);
            throw except;

        }
        catch (final PetalsServiceException e1) {
            throw new NonLocalizedError("Petals service error", e1.getLocalizedMessage(), e1);
        }
        try {
            // Installs from the file's URL; the uploaded file is removed only if this call returns
            // normally.
            service.installServiceAssembly(proxySAFile.toURL());

            // deletes the artifact from the uploads
            GeneralHelper.deleteUploadedArtifact(request, proxySAFile.toURL().toString());
        }
        catch (final MalformedURLException e) {
            final NonLocalizedError except = new NonLocalizedError("Malformed url error", e.getLocalizedMessage());
            except.setType((short) 0);
            throw except;

        }
        catch (final PetalsServiceException e) {
            throw new NonLocalizedError("Petals service error", e.getLocalizedMessage(), e);
        }
        catch (final IOException e) {
            throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);
        }
        catch (final URISyntaxException e) {
            final NonLocalizedError except = new NonLocalizedError("Uri syntax error", e.getLocalizedMessage());
            except.setType((short) 0);
            throw except;
        }

        // clean the temp repository attachement directory
        try {
            // Unlike submitCreateProxy, this clears the wsdl directory content without first
            // checking that it exists.
            final File repo = GeneralHelper.getRepositoryFile(request);
            final File repoAttachement = new File(new URI(repo.toURI() + "/wsdl"));
            GeneralHelper.deleteDirectoryContent(repoAttachement);
        }
        catch (final IOException e2) {
            throw new NonLocalizedError("IO exception error", e2.getLocalizedMessage(), e2);
        }
        catch (final URISyntaxException e2) {
            final NonLocalizedError except = new NonLocalizedError("Uri syntax error", e2.getLocalizedMessage());
            except.setType((short) 0);
            throw except;
        }
    }

    public Service getSelectedService() {
        return this.selectedService;
    }

    public void setSelectedService(final Service selectedService) {
        this.selectedService = selectedService;
    }

    public File getWsdlProvided() {
        return this.wsdlProvided;
    }

    public void setWsdlProvided(final File wsdlProvided) {
        this.wsdlProvided = wsdlProvided;
    }

    public boolean isRest() {
        return this.rest;
    }

    public void setRest(final boolean rest) {
        this.rest = rest;
    }

    public boolean isSoap() {
        return this.soap;
    }

    public void setSoap(final boolean soap) {
        this.soap = soap;
    }

    public String getProxyName() {
        return this.proxyName;
    }

    public void setProxyName(final String proxyName) {
        this.proxyName = proxyName;
    }

    public String getTimeout() {
        return this.timeout;
    }

    public void setTimeout(final String timeout) {
        this.timeout = timeout;
    }

    public String getSuProviderName() {
        return this.suProviderName;
    }

    public void setSuProviderName(final String suProviderName) {
        this.suProviderName = suProviderName;
    }

    public String getSuProviderAddr() {
        return this.suProviderAddr;
    }

    public void setSuProviderAddr(final String suProviderAddr) {
        this.suProviderAddr = suProviderAddr;
    }

    public String getRESTConsumerSUName() {
        return this.RESTConsumerSUName;
    }

    /**
     * Null or empty input is ignored, so a blank form field keeps the default from load, such as
     * su-WeatherRESTProxyConsume.
     */
    public void setRESTConsumerSUName(final String consumerSUName) {
        if (consumerSUName != null && !consumerSUName.equals("")) {
            this.RESTConsumerSUName = consumerSUName;
        }
    }

    public String getRESTConsumerSUAddr() {
        return this.RESTConsumerSUAddr;
    }

    /**
     * Null or empty input is ignored, keeping the derived address such as WeatherRESTProxy.
     */
    public void setRESTConsumerSUAddr(final String consumerSUAddr) {
        if (consumerSUAddr != null && !consumerSUAddr.equals("")) {
            this.RESTConsumerSUAddr = consumerSUAddr;
        }
    }

    public String getRESTNameSpaceURI() {
        return this.RESTNameSpaceURI;
    }

    public void setRESTNameSpaceURI(final String nameSpaceURI) {
        this.RESTNameSpaceURI = nameSpaceURI;
    }

    public String getRESTNameSpacePrefix() {
        return this.RESTNameSpacePrefix;
    }

    public void setRESTNameSpacePrefix(final String nameSpacePrefix) {
        this.RESTNameSpacePrefix = nameSpacePrefix;
    }

    public String getRESTNSRemovedPrefix() {
        return this.RESTNSRemovedPrefix;
    }

    public void setRESTNSRemovedPrefix(final String removedPrefix) {
        this.RESTNSRemovedPrefix = removedPrefix;
    }

    public String getSOAPConsumerSUName() {
        return this.SOAPConsumerSUName;
    }

    /**
     * Null or empty input is ignored, keeping the derived name such as su-WeatherSOAPProxyConsume.
     */
    public void setSOAPConsumerSUName(final String consumerSUName) {
        if (consumerSUName != null && !consumerSUName.equals("")) {
            this.SOAPConsumerSUName = consumerSUName;
        }
    }

    public String getSOAPConsumerSUAddr() {
        return this.SOAPConsumerSUAddr;
    }

    /**
     * Null or empty input is ignored, keeping the derived address such as WeatherSOAPProxy.
     */
    public void setSOAPConsumerSUAddr(final String consumerSUAddr) {
        if (consumerSUAddr != null && !consumerSUAddr.equals("")) {
            this.SOAPConsumerSUAddr = consumerSUAddr;
        }
    }

    public List<ServerTO> getServers() {
        return this.servers;
    }

    public void setServers(final List<ServerTO> servers) {
        this.servers = servers;
    }

    public ServerTO getSelectedServer() {
        return this.selectedServer;
    }

    public void setSelectedServer(final ServerTO selectedServer) {
        this.selectedServer = selectedServer;
    }

    public String getSelectedServerName() {
        return this.selectedServerName;
    }

    public void setSelectedServerName(final String selectedServerName) {
        this.selectedServerName = selectedServerName;
    }
}
