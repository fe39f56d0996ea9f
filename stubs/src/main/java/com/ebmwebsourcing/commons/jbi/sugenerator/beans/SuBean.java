/* Stand-in for the JBI SU generator library (not depended on): what a service unit's descriptor holds. */
package com.ebmwebsourcing.commons.jbi.sugenerator.beans;

import java.util.ArrayList;
import java.util.List;

public class SuBean {

    /** A consumes when true, a provides otherwise. */
    public boolean consume;
    public boolean bindingComponent;
    public String interfaceName, interfaceNamespace, serviceName, serviceNamespace, endpointName;
    /** Default operation of a consumes. */
    public String operationNamespace, operationName;
    public String timeout;
    /** File name of the WSDL the SU carries (provides only). */
    public String wsdl;
    /** Defaults for the SU's entry in a service assembly. */
    public String componentName, suName, description, zipArtifact;
    /** Component-specific elements, written as children of the provides or consumes. */
    public List<XmlElement> specificElements = new ArrayList<XmlElement>();
}
