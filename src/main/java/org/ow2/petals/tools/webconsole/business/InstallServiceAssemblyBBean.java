package org.ow2.petals.tools.webconsole.business;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.http.HttpServletRequest;

import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.ow2.petals.tools.webconsole.services.management.ManagementServiceFactory;
import org.ow2.petals.tools.webconsole.to.ServerTO;
import org.ow2.petals.tools.webconsole.uibeans.ManagementUIBean;
import org.ow2.petals.tools.webconsole.util.GeneralHelper;

/**
 * Business bean that stores a service assembly in the repository and deploys it on a server of the
 * connected domain.
 */
public class InstallServiceAssemblyBBean {

    /**
     * Copies the service assembly into the repository's "service-assemblies" folder.
     * 
     * @return the URL of the copy
     */
    public URL storeServiceAssembly(final File serviceAssembly, final HttpServletRequest request)
            throws IOException, URISyntaxException {
        // The joined string must parse as a URI, or URISyntaxException is thrown before any file
        // is touched.
        final File folder = new File(new URI(GeneralHelper.getRepositoryFile(request).toURI() + "/service-assemblies"));
        if (!folder.exists()) {
            // mkdir creates only this last folder and its result is not checked; if the repository
            // folder itself is missing, the copy below fails with an IOException.
            folder.mkdir();
        }
        // The copy keeps the source file's name, so a later assembly with the same name replaces
        // this one.
        final File copy = new File(folder, serviceAssembly.getName());
        Files.copy(serviceAssembly.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy.toURI().toURL();
    }

    /**
     * Deploys the service assembly at that URL on the server of the domain with that name.
     */
    public void beginInstall(final HttpServletRequest request, final ManagementUIBean managementUIBean,
            final String url, final String serverName) throws PetalsServiceException, MalformedURLException {
        // findServer returns null when no server has exactly that name.
        final ServerTO server = managementUIBean.getDomain().findServer(serverName);
        if (server == null) {
            throw new PetalsServiceException("Server: " + serverName + " not found in the domain");
        }
        // A non-numeric JMX port throws NumberFormatException here, a bad url throws
        // MalformedURLException, and each install opens its own JMX connection.
        ManagementServiceFactory.getInstance().getService(server.getHost(), Integer.valueOf(server.getJmxPort()),
                server.getJmxLogin(), server.getJmxPassword()).installServiceAssembly(new URL(url));
    }
}
