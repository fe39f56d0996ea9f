package org.ow2.petals.tools.webconsole.services.utils;

import java.util.List;

import com.ebmwebsourcing.commons.jbi.sugenerator.beans.SuBean;
import com.ebmwebsourcing.commons.jbi.sugenerator.beans.XmlElement;

/**
 * Fills the SU beans of the SOAP binding component's proxy units. Component name, SU name,
 * description and zip name are only defaults for the SU's entry in the service assembly.
 */
public final class SuGenerator {

    /**
     * Not instantiable; only the static builders are used.
     */
    private SuGenerator() {
    }

    /**
     * A consumes unit that calls the endpoint endpointName of service {serviceNamespace}serviceName
     * with interface {interfaceNamespace}interfaceName, by default through operation
     * {operationNamespace}operationName.
     */
    public static SuBean createSuBeanConsume(final String interfaceName, final String interfaceNamespace,
            final String serviceName, final String serviceNamespace, final String endpointName,
            final String componentName, final String suName, final String description, final String zipArtifact,
            final String operationNamespace, final String operationName, final String timeout,
            final List<XmlElement> specificElements) {
        final SuBean suBean = new SuBean();
        // A consumes unit of a binding component. createSuBeanProvide reuses this bean and flips
        // only consume.
        suBean.consume = true;
        suBean.bindingComponent = true;
        suBean.interfaceName = interfaceName;
        suBean.interfaceNamespace = interfaceNamespace;
        suBean.serviceName = serviceName;
        suBean.serviceNamespace = serviceNamespace;
        suBean.endpointName = endpointName;
        suBean.componentName = componentName;
        suBean.suName = suName;
        suBean.description = description;
        suBean.zipArtifact = zipArtifact;
        suBean.operationNamespace = operationNamespace;
        suBean.operationName = operationName;
        // The timeout is kept as text and is never parsed here.
        suBean.timeout = timeout;
        // The caller's list itself is stored, not a copy, so later changes to it show in the bean.
        suBean.specificElements = specificElements;
        return suBean;
    }

    /**
     * A provides unit exposing the endpoint endpointName of service {serviceNamespace}serviceName
     * with interface {interfaceNamespace}interfaceName, described by the WSDL file wsdl that the
     * unit carries. The arguments mean what they mean for createSuBeanConsume.
     */
    public static SuBean createSuBeanProvide(final String interfaceName, final String interfaceNamespace,
            final String serviceName, final String serviceNamespace, final String endpointName,
            final String componentName, final String suName, final String description, final String zipArtifact,
            final String operationNamespace, final String operationName, final String timeout,
            final List<XmlElement> specificElements, final String wsdl) {
        // Built on the consume bean, so every field set there, bindingComponent included, is set
        // the same way here. A field added to createSuBeanConsume reaches provides units too.
        final SuBean suBean = createSuBeanConsume(interfaceName, interfaceNamespace, serviceName, serviceNamespace,
                endpointName, componentName, suName, description, zipArtifact, operationNamespace, operationName,
                timeout, specificElements);
        // Reset after building, because createSuBeanConsume always sets consume to true.
        suBean.consume = false;
        suBean.wsdl = wsdl;
        return suBean;
    }
}
