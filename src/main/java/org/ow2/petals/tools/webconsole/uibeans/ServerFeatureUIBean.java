/*
 * Backs the server configuration form: it holds one server's host, JMX port, login and password,
 * and hands add, modify and delete requests to a ServerFeatureBBean made in the constructor. load
 * fills the fields from the configured server whose host matches the selectedHost request
 * parameter. performServerForm applies the requested action, then pushes the current values into
 * the session's managementUIBean, when one exists, and refreshes its domain. Business bean
 * failures surface as NonLocalizedError.
 */
package org.ow2.petals.tools.webconsole.uibeans;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.core.error.NonLocalizedError;
import org.ow2.petals.tools.webconsole.business.ServerFeatureBBean;
import org.ow2.petals.tools.webconsole.util.PetalsConsoleException;
import org.ow2.petals.tools.webconsole.xmlbeans.Server;

public class ServerFeatureUIBean {

    /** specifies if the server can be modified */
    private boolean writeServer;

    /** specifies the defaut Petals server to connect */
    private String host;

    /**
     * Kept as an unparsed String and handed on unchanged to the business bean and to
     * managementUIBean.
     */
    private String port;

    private String login;

    private String password;

    /** business bbean to perform actions */
    private ServerFeatureBBean businessBean = null;

    /** the modified host name */
    private String modifiedHost;

    /**
     * These defaults stay in place until load finds a matching server; construction throws
     * NonLocalizedError when the business bean cannot be created.
     */
    public ServerFeatureUIBean() throws NonLocalizedError {
        this.host = "localhost";
        this.port = "7700";
        this.login = "petals";
        this.password = "petals";
        this.modifiedHost = "localhost";
        try {
            this.businessBean = new ServerFeatureBBean();
        }
        catch (final PetalsConsoleException e) {
            throw new NonLocalizedError("Petals console error", e.getLocalizedMessage(), e);
        }
    }

    public boolean isWriteServer() {
        return this.writeServer;
    }

    /**
     * load values of the selected server to the ui attributes
     * 
     * @param request
     */
    public void load(final HttpServletRequest request) {
        // A missing selectedHost matches no server, leaving the fields as they were; if several
        // servers share the host, the last one in the list wins.
        final String selectedHost = request.getParameter("selectedHost");
        final List<Server> configuredServers = this.businessBean.getConfiguredServers();
        for (final Server server : configuredServers) {
            if (server.getHost().equals(selectedHost)) {
                this.host = server.getHost();
                this.port = server.getJmxPort();
                this.login = server.getJmxLogin();
                this.password = server.getJmxPassword();
                // modifiedHost has no setter, so it keeps the host as loaded while setHost may
                // change host, letting modifyServer receive both the edited and the loaded host.
                this.modifiedHost = server.getHost();
            }
        }
    }

    public void setWriteServer(final boolean writeServer) {
        this.writeServer = writeServer;
    }

    /**
     * Adds a server from the given arguments, ignoring the fields this bean holds.
     */
    public void saveServer(final String host, final String port, final String login, final String password)
            throws NonLocalizedError {
        try {
            this.businessBean.addServer(host, port, login, password);
        }
        catch (final PetalsConsoleException e) {
            throw new NonLocalizedError("Petals console error", e.getLocalizedMessage(), e);
        }
    }

    /**
     * validates the server form
     * 
     * @param request
     * @return
     * @throws NonLocalizedError
     */
    public String performServerForm(final HttpServletRequest request) throws NonLocalizedError {

        // actionType must be present, or this throws NullPointerException; any value other than
        // modify or add changes nothing but still updates managementUIBean below.
        final String actionType = request.getParameter("actionType");
        if (actionType.equals(ServerFeatureBBean.ACTION_TYPE_MODIFY)) {
            try {
                this.businessBean.modifyServer(this.host, this.port, this.login, this.password, this.modifiedHost);
            }
            catch (final PetalsConsoleException e) {
                throw new NonLocalizedError("Petals console error", e.getLocalizedMessage(), e);
            }
        }
        else if (actionType.equals(ServerFeatureBBean.ACTION_TYPE_ADD)) {
            try {
                this.businessBean.addServer(this.host, this.port, this.login, this.password);
            }
            catch (final PetalsConsoleException e) {
                throw new NonLocalizedError("Petals console error", e.getLocalizedMessage(), e);
            }
        }
        // update the status of the current server if needed
        final ManagementUIBean managementUIBean = (ManagementUIBean) request.getSession().getAttribute(
                "managementUIBean");
        // Without a managementUIBean in the session, the stored server list is still changed but
        // no connection settings are pushed.
        if (managementUIBean != null) {
            managementUIBean.setHost(this.host);
            managementUIBean.setPort(this.port);
            managementUIBean.setLogin(this.login);
            managementUIBean.setPassword(this.password);
            managementUIBean.updateDomain();
        }
        return "success";

    }

    public String getHost() {
        return this.host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public String getPort() {
        return this.port;
    }

    public void setPort(final String port) {
        this.port = port;
    }

    public String getLogin() {
        return this.login;
    }

    public void setLogin(final String login) {
        this.login = login;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * Asks the business bean on each call rather than keeping a copy.
     */
    public List<Server> getConfiguredServers() {
        return this.businessBean.getConfiguredServers();
    }

    /**
     * Deletes using request parameters, not this bean's fields, so the form must post all four
     * values.
     */
    public void deleteServer(final HttpServletRequest request) throws NonLocalizedError {
        final String host = request.getParameter("host");
        final String port = request.getParameter("port");
        final String login = request.getParameter("login");
        final String password = request.getParameter("password");

        try {
            this.businessBean.deleteServer(host, port, login, password);
        }
        catch (final PetalsConsoleException e) {
            throw new NonLocalizedError("Petals console error", e.getLocalizedMessage(), e);
        }
    }

}
