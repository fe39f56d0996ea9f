/* Stand-in for the WSDL library (not depended on): a WSDL 1.1 document with its imports, over DOM. */
package org.ow2.easywsdl.wsdl.api;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Description {

    static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";

    private final Document document;
    private final List<Service> services = new ArrayList<Service>();
    private final List<InterfaceType> interfaces = new ArrayList<InterfaceType>();
    private final Map<QName, Element> bindings = new HashMap<QName, Element>();

    Description(final Document document) throws Exception {
        this.document = document;
        final Element root = document.getDocumentElement();
        if (!WSDL.equals(root.getNamespaceURI()) || !"definitions".equals(root.getLocalName())) {
            throw new WSDLException("Not a WSDL 1.1 document: " + root.getNodeName());
        }
        add(document, new HashSet<String>());
    }

    /** Adds the definitions of doc, then of the documents it imports (each read once). */
    private void add(final Document doc, final Set<String> seen) throws WSDLImportException {
        final Element root = doc.getDocumentElement();
        final String tns = root.getAttribute("targetNamespace");
        for (final Element e : children(root, WSDL, "portType")) {
            interfaces.add(new InterfaceType(new QName(tns, e.getAttribute("name")), e, tns));
        }
        for (final Element e : children(root, WSDL, "binding")) {
            bindings.put(new QName(tns, e.getAttribute("name")), e);
        }
        for (final Element e : children(root, WSDL, "service")) {
            services.add(new Service(this, new QName(tns, e.getAttribute("name")), e));
        }
        for (final Element e : children(root, WSDL, "import")) {
            final String location = e.getAttribute("location");
            try {
                final String base = doc.getDocumentURI();
                final URI uri = base == null ? new URI(location) : new URI(base).resolve(location);
                if (seen.add(uri.toString())) {
                    add(parse(uri.toURL().toString()), seen);
                }
            } catch (final WSDLImportException ex) {
                throw ex;
            } catch (final Exception ex) {
                throw new WSDLImportException("Cannot read the import " + location + ": " + ex, ex);
            }
        }
    }

    static Document parse(final String uri) throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(uri);
    }

    /** Child elements of parent with that namespace (any when null) and local name. */
    static List<Element> children(final Element parent, final String ns, final String name) {
        final List<Element> result = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (ns == null || ns.equals(n.getNamespaceURI())) && name.equals(n.getLocalName())) {
                result.add((Element) n);
            }
        }
        return result;
    }

    /** The QName that a prefixed attribute value such as "tns:Name" stands for at context. */
    static QName qname(final Element context, final String value) {
        final int colon = value.indexOf(':');
        final String ns = context.lookupNamespaceURI(colon < 0 ? null : value.substring(0, colon));
        return new QName(ns == null ? "" : ns, value.substring(colon + 1));
    }

    Element binding(final QName name) {
        return bindings.get(name);
    }

    InterfaceType interfaceType(final QName name) {
        for (final InterfaceType type : interfaces) {
            if (type.getQName().equals(name)) {
                return type;
            }
        }
        return null;
    }

    Document getDocument() {
        return document;
    }

    public List<Service> getServices() {
        return services;
    }

    public List<InterfaceType> getInterfaces() {
        return interfaces;
    }
}
