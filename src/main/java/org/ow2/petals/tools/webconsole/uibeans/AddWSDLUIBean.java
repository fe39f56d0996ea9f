/*
 * Loads a WSDL into session state, either from an upload or from a node's endpoint. It first
 * writes the WSDL to a file under the repository, then parses that file with EasyWSDL. read
 * records the file, its parsed description and its origin, and clears any earlier service choice.
 * The UI then lists services with getServiceNames, picks one with selectService and asks
 * getWsdlVersion for its SOAP version. Those calls need a successful load first, and
 * getWsdlVersion also needs a selection.
 */
package org.ow2.petals.tools.webconsole.uibeans;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.ow2.easywsdl.wsdl.WSDLFactory;
import org.ow2.easywsdl.wsdl.api.Description;
import org.ow2.easywsdl.wsdl.api.Endpoint;
import org.ow2.easywsdl.wsdl.api.Service;
import org.ow2.easywsdl.wsdl.api.WSDLException;
import org.ow2.opensuit.core.error.NonLocalizedError;
import org.ow2.opensuit.core.impl.multiparts.IFileUploadPart;
import org.ow2.petals.tools.webconsole.business.ServerBBean;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.ow2.petals.tools.webconsole.to.ServerTO;
import org.ow2.petals.tools.webconsole.util.GeneralHelper;

/**
 * Session bean ("addWSDLUIBean") holding the WSDL a proxy is built from, and the service picked in
 * it. The WSDL is either uploaded or, for an internal service, read from an endpoint of the
 * connected domain; both are kept in the repository's "wsdl" folder.
 */
public class AddWSDLUIBean {

    /**
     * Set only after the file parses, so it always names the file behind description.
     */
    private File wsdlProvided;

    private Description description;

    /**
     * Null after each load until selectService finds a match.
     */
    private Service selectedService;

    /**
     * True when the WSDL came from loadInternalService, false for an upload.
     */
    private boolean internalService;

    /**
     * Keeps the uploaded WSDL file and reads its services.
     */
    public void upload(final IFileUploadPart file, final HttpServletRequest request) throws NonLocalizedError {
        try {
            // Only the last path part of the uploaded name is kept, so "dir/a.wsdl" is saved as
            // a.wsdl directly in the wsdl folder, replacing any file of that name.
            final File wsdl = new File(wsdlFolder(request), new File(file.getFileName()).getName());
            final InputStream in = file.getFileInputStream();
            try {
                Files.copy(in, wsdl.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                // Closes the upload stream even when the copy fails.
                in.close();
            }
            read(wsdl, false);
        } catch (final IOException e) {
            throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);
        }
    }

    /**
     * Reads the WSDL of the endpoint named by the "endpointName" and "serviceName" parameters, on the
     * server of the connected domain named by the "serverName" parameter.
     */
    public void loadInternalService(final HttpServletRequest request) throws NonLocalizedError {
        // Needs the managementUIBean session attribute that holds the connected domain.
        final ManagementUIBean managementUIBean = (ManagementUIBean) request.getSession().getAttribute(
                "managementUIBean");
        final ServerTO server = managementUIBean.getDomain().findServer(request.getParameter("serverName"));
        final String endpointName = request.getParameter("endpointName");
        try {
            final String wsdlText = new ServerBBean().loadWsdlEndpoint(request.getParameter("serviceName"),
                    endpointName, server.getHost(), Integer.valueOf(server.getJmxPort()), server.getJmxLogin(),
                    server.getJmxPassword());
            // Named after the endpoint, keeping only the last path part, so endpoint "x/ep1" gives
            // ep1.wsdl; a later load of the same endpoint overwrites it.
            final File wsdl = new File(wsdlFolder(request), new File(endpointName + ".wsdl").getName());
            // FileWriter writes with the platform's default charset.
            final FileWriter writer = new FileWriter(wsdl);
            writer.write(wsdlText);
            writer.close();
            read(wsdl, true);
        } catch (final PetalsServiceException e) {
            throw new NonLocalizedError("Petals service error", e.getLocalizedMessage(), e);
        } catch (final IOException e) {
            throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);
        }
    }

    private static File wsdlFolder(final HttpServletRequest request) throws IOException {
        // mkdir makes only this last level and its result is ignored, so an existing folder is
        // reused and the repository folder must already exist.
        final File folder = new File(GeneralHelper.getRepositoryFile(request), "wsdl");
        folder.mkdir();
        return folder;
    }

    private void read(final File wsdl, final boolean internal) throws NonLocalizedError {
        try {
            // A parse failure throws before any field changes, so the bean keeps the previous WSDL
            // and selection.
            this.description = WSDLFactory.newInstance().newWSDLReader().read(wsdl.toURI().toURL());
        } catch (final WSDLException e) {
            throw new NonLocalizedError("WSDL exception error", e.getLocalizedMessage(), e);
        } catch (final IOException e) {
            throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);
        } catch (final URISyntaxException e) {
            throw new NonLocalizedError("Uri syntax error", e.getLocalizedMessage(), e);
        }
        this.wsdlProvided = wsdl;
        this.internalService = internal;
        // Cleared because a service picked earlier belongs to the previous description.
        this.selectedService = null;
    }

    /**
     * @return the local names of the WSDL's services
     */
    public List<String> getServiceNames() {
        // Gives local parts only, in the description's order, so services in different namespaces
        // with the same local name show up twice.
        final List<String> names = new ArrayList<String>();
        for (final Service service : this.description.getServices()) {
            names.add(service.getQName().getLocalPart());
        }
        return names;
    }

    /**
     * Picks the WSDL's service with that local name.
     */
    public void selectService(final String serviceName) throws NonLocalizedError {
        // The first service whose local name matches wins, so of two same-named services only the
        // first can be picked.
        for (final Service service : this.description.getServices()) {
            if (service.getQName().getLocalPart().equals(serviceName)) {
                this.selectedService = service;
                return;
            }
        }
        throw new NonLocalizedError("WSDL service error", "No service " + serviceName + " in "
                + this.wsdlProvided.getName());
    }

    /**
     * @return the SOAP version, "1.1" or "1.2", of the selected service's binding
     */
    public String getWsdlVersion() {
        // Returns the version from the first endpoint binding that reports one, or null when none
        // does.
        for (final Endpoint endpoint : this.selectedService.getEndpoints()) {
            if (endpoint.getBinding().getSoapVersion() != null) {
                return endpoint.getBinding().getSoapVersion();
            }
        }
        return null;
    }

    public File getWsdlProvided() {
        return this.wsdlProvided;
    }

    public Service getSelectedService() {
        return this.selectedService;
    }

    public boolean isInternalService() {
        return this.internalService;
    }
}
