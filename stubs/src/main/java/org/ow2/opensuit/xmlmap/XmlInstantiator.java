/*
 * Stand-in for the OpenSuit XML mapper (not served): maps an XML file onto annotated classes.
 * The root element's namespace "java:<package>" names the package of its class, and its local name
 * the class (capitalised). @XmlAttribute fields take the element's attributes, @XmlChild fields the
 * text of the named child element, @XmlChildren arrays one object per element named after the
 * component type (decapitalised simple name). Then every IInitializable object is initialized; any
 * validation message, or too few children, makes the instantiation fail with a SAXException.
 */
package org.ow2.opensuit.xmlmap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class XmlInstantiator {

    private static final String NAMESPACE_PREFIX = "java:";

    /** Every mapped object, in document order. */
    private final List<Object> mapped = new ArrayList<Object>();

    private final List<String> messages = new ArrayList<String>();

    private Object root;

    private XmlInstantiator() {
    }

    public static XmlInstantiator instantiate(final URL url, final Object additionalSupport) throws IOException,
            SAXException, ParserConfigurationException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        final Document document;
        try (InputStream in = url.openStream()) {
            document = factory.newDocumentBuilder().parse(in, url.toString());
        }
        final Element element = document.getDocumentElement();
        final String namespace = element.getNamespaceURI();
        if (namespace == null || !namespace.startsWith(NAMESPACE_PREFIX)) {
            throw new SAXException(url + ": the root element's namespace must be " + NAMESPACE_PREFIX
                    + "<package>, not " + namespace);
        }
        final String localName = element.getLocalName();
        final String className = namespace.substring(NAMESPACE_PREFIX.length()) + "."
                + Character.toUpperCase(localName.charAt(0)) + localName.substring(1);
        final XmlInstantiator instantiator = new XmlInstantiator();
        try {
            instantiator.root = instantiator.map(element, Class.forName(className));
        }
        catch (final ClassNotFoundException e) {
            throw new SAXException(url + ": no class " + className, e);
        }
        for (final Object o : instantiator.mapped) {
            if (o instanceof IInitializable) {
                ((IInitializable) o).initialize((source, field, level, message) -> instantiator.messages
                        .add(source.getClass().getSimpleName() + "." + field + ": " + message), additionalSupport);
            }
        }
        if (!instantiator.messages.isEmpty()) {
            throw new SAXException(url + ": " + String.join("; ", instantiator.messages));
        }
        return instantiator;
    }

    public Object getRoot() {
        return this.root;
    }

    private Object map(final Element element, final Class<?> type) throws SAXException {
        if (!type.isAnnotationPresent(XmlElement.class)) {
            throw new SAXException(type.getName() + " is not mapped from XML");
        }
        try {
            final Object object = type.getDeclaredConstructor().newInstance();
            this.mapped.add(object);
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (final Field field : c.getDeclaredFields()) {
                    final XmlAttribute attribute = field.getAnnotation(XmlAttribute.class);
                    final XmlChild child = field.getAnnotation(XmlChild.class);
                    final XmlChildren children = field.getAnnotation(XmlChildren.class);
                    if (attribute != null && element.hasAttribute(attribute.name())) {
                        set(object, field, element.getAttribute(attribute.name()));
                    }
                    else if (child != null) {
                        final List<Element> found = children(element, child.name(), true);
                        if (!found.isEmpty()) {
                            set(object, field, found.get(0).getTextContent().trim());
                        }
                    }
                    else if (children != null) {
                        final Class<?> itemType = field.getType().getComponentType();
                        final String name = itemType.getSimpleName();
                        final List<Element> found = children(element,
                                Character.toLowerCase(name.charAt(0)) + name.substring(1), children.direct());
                        if (found.size() < children.minOccurs()) {
                            this.messages.add(type.getSimpleName() + "." + field.getName() + ": at least "
                                    + children.minOccurs() + " expected, " + found.size() + " found");
                        }
                        final Object array = Array.newInstance(itemType, found.size());
                        for (int i = 0; i < found.size(); i++) {
                            Array.set(array, i, map(found.get(i), itemType));
                        }
                        field.setAccessible(true);
                        field.set(object, array);
                    }
                }
            }
            return object;
        }
        catch (final ReflectiveOperationException e) {
            throw new SAXException("Cannot map " + type.getName(), e);
        }
    }

    private void set(final Object object, final Field field, final String text) throws IllegalAccessException {
        final Class<?> t = field.getType();
        final Object value;
        try {
            if (t == String.class) {
                value = text;
            }
            else if (t == int.class || t == Integer.class) {
                value = Integer.valueOf(text);
            }
            else if (t == long.class || t == Long.class) {
                value = Long.valueOf(text);
            }
            else if ((t == boolean.class || t == Boolean.class) && text.matches("true|false|1|0")) {
                value = text.equals("true") || text.equals("1");
            }
            else {
                throw new IllegalArgumentException();
            }
        }
        catch (final IllegalArgumentException e) {
            this.messages.add(object.getClass().getSimpleName() + "." + field.getName() + ": '" + text
                    + "' is not of type " + t.getSimpleName());
            return;
        }
        field.setAccessible(true);
        field.set(object, value);
    }

    private static List<Element> children(final Element parent, final String name, final boolean direct) {
        final List<Element> result = new ArrayList<Element>();
        final NodeList nodes = direct ? parent.getChildNodes() : parent.getElementsByTagNameNS("*", name);
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node instanceof Element && name.equals(node.getLocalName())) {
                result.add((Element) node);
            }
        }
        return result;
    }
}
