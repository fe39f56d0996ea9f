/* Stand-in for the JBI SU generator library (not depended on): JBI 1.0 descriptors as text. */
package com.ebmwebsourcing.commons.jbi.sugenerator.utils;

import com.ebmwebsourcing.commons.jbi.sugenerator.beans.SaBean;
import com.ebmwebsourcing.commons.jbi.sugenerator.beans.SuBean;
import com.ebmwebsourcing.commons.jbi.sugenerator.beans.SuBeanForSa;
import com.ebmwebsourcing.commons.jbi.sugenerator.beans.XmlElement;

public class JbiXmlGenerator {

    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<jbi version=\"1.0\" xmlns=\"http://java.sun.com/xml/ns/jbi\"";
    /** Namespaces of the elements common to every SU and of the SOAP component's own elements. */
    public static final String COMMON_NS = "urn:jbi-su:common", SOAP_NS = "urn:soap-bc:extensions";

    private static final JbiXmlGenerator INSTANCE = new JbiXmlGenerator();

    public static JbiXmlGenerator getInstance() {
        return INSTANCE;
    }

    public String generateJbiXmlFileForSu(final SuBean su) {
        final String tag = su.consume ? "consumes" : "provides";
        final StringBuilder xml = new StringBuilder(HEAD);
        xml.append(" xmlns:common=\"").append(COMMON_NS).append("\" xmlns:soap=\"").append(SOAP_NS)
                .append("\" xmlns:itf=\"").append(esc(su.interfaceNamespace))
                .append("\" xmlns:srv=\"").append(esc(su.serviceNamespace)).append("\">\n")
                .append("  <services binding-component=\"").append(su.bindingComponent).append("\">\n")
                .append("    <").append(tag).append(" interface-name=\"itf:").append(esc(su.interfaceName))
                .append("\" service-name=\"srv:").append(esc(su.serviceName))
                .append("\" endpoint-name=\"").append(esc(su.endpointName)).append("\">\n");
        element(xml, "common:timeout", su.timeout);
        if (su.consume && su.operationName != null) {
            xml.append("      <common:operation xmlns:op=\"").append(esc(su.operationNamespace)).append("\">op:")
                    .append(esc(su.operationName)).append("</common:operation>\n");
        }
        if (!su.consume) {
            element(xml, "common:wsdl", su.wsdl);
        }
        for (final XmlElement e : su.specificElements) {
            xml.append("      <").append(e.getName()).append('>').append(esc(e.getValue()))
                    .append("</").append(e.getName()).append(">\n");
        }
        return xml.append("    </").append(tag).append(">\n  </services>\n</jbi>\n").toString();
    }

    public String generateJbiXmlFileForSa(final SaBean sa) {
        final StringBuilder xml = new StringBuilder(HEAD).append(">\n  <service-assembly>\n");
        identification(xml, "    ", sa.getSaName(), sa.getDescription());
        for (final SuBeanForSa su : sa.getSus()) {
            xml.append("    <service-unit>\n");
            identification(xml, "      ", su.getSuName(), su.getDescription());
            xml.append("      <target>\n        <artifacts-zip>").append(esc(su.getZipArtifact()))
                    .append("</artifacts-zip>\n        <component-name>").append(esc(su.getComponentName()))
                    .append("</component-name>\n      </target>\n    </service-unit>\n");
        }
        return xml.append("  </service-assembly>\n</jbi>\n").toString();
    }

    private static void element(final StringBuilder xml, final String name, final String value) {
        if (value != null) {
            xml.append("      <").append(name).append('>').append(esc(value)).append("</").append(name).append(">\n");
        }
    }

    private static void identification(final StringBuilder xml, final String indent, final String name,
            final String description) {
        xml.append(indent).append("<identification>\n").append(indent).append("  <name>").append(esc(name))
                .append("</name>\n").append(indent).append("  <description>").append(esc(description))
                .append("</description>\n").append(indent).append("</identification>\n");
    }

    private static String esc(final String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
