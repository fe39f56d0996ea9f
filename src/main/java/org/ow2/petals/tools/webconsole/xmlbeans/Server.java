package org.ow2.petals.tools.webconsole.xmlbeans;

import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

/**
 * Mapped from XML: connection details come from attributes, and the RMI settings come from child
 * elements.
 */
@XmlElement
public class Server implements IInitializable {

    @XmlAttribute(name = "host")
    private String host;

    /**
     * The port is kept as text, exactly as it appears in the attribute.
     */
    @XmlAttribute(name = "port")
    private String jmxPort;

    @XmlAttribute(name = "login")
    private String jmxLogin;

    @XmlAttribute(name = "password")
    private String jmxPassword;

    @XmlChild(name = "installedrmicomponent")
    private boolean installedRmiComponent;

    /**
     * Keeps the int default of 0 when the mapper never sets it.
     */
    @XmlChild(name = "rmiport")
    private int rmiPort;

    @XmlChild(name = "rmicontext")
    private String rmiContext;

    /**
     * Validation only rejects a host given as an empty string. An absent host (null) passes.
     */
    @Override
    public void initialize(IInitializationSupport initSupport, Object additionalSupport) {
        if (this.host != null) {
            if (this.host.length() == 0) {
                initSupport.addValidationMessage(this, "host", 1, "Wrong host");
            }
        }
    }

    /**
     * @return the host
     */
    public String getHost() {
        return this.host;
    }

    /**
     * @param host
     *            the host to set
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * @return the jmxPort
     */
    public String getJmxPort() {
        return this.jmxPort;
    }

    /**
     * @param jmxPort
     *            the jmxPort to set
     */
    public void setJmxPort(String jmxPort) {
        this.jmxPort = jmxPort;
    }

    /**
     * @return the jmxLogin
     */
    public String getJmxLogin() {
        return this.jmxLogin;
    }

    /**
     * @param jmxLogin
     *            the jmxLogin to set
     */
    public void setJmxLogin(String jmxLogin) {
        this.jmxLogin = jmxLogin;
    }

    /**
     * @return the jmxPassword
     */
    public String getJmxPassword() {
        return this.jmxPassword;
    }

    /**
     * @param jmxPassword
     *            the jmxPassword to set
     */
    public void setJmxPassword(String jmxPassword) {
        this.jmxPassword = jmxPassword;
    }

    /**
     * @return the installedRmiComponent
     */
    public boolean isInstalledRmiComponent() {
        return this.installedRmiComponent;
    }

    /**
     * @param installedRmiComponent
     *            the installedRmiComponent to set
     */
    public void setInstalledRmiComponent(boolean installedRmiComponent) {
        this.installedRmiComponent = installedRmiComponent;
    }

    /**
     * @return the rmiPort
     */
    public int getRmiPort() {
        return this.rmiPort;
    }

    /**
     * @param rmiPort
     *            the rmiPort to set
     */
    public void setRmiPort(int rmiPort) {
        this.rmiPort = rmiPort;
    }

    /**
     * @return the rmiContext
     */
    public String getRmiContext() {
        return this.rmiContext;
    }

    /**
     * @param rmiContext
     *            the rmiContext to set
     */
    public void setRmiContext(String rmiContext) {
        this.rmiContext = rmiContext;
    }

}
