/*
 * Small static helpers. Each XML helper builds a new Transformer per call. prettyPrint wraps a DOM
 * document and delegates to prettyPrintWithSource, turning its checked exception into an unchecked
 * one. fork serializes a source to bytes in memory, so its content can be read more than once.
 */
package org.ow2.petals.tools.webconsole.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.objectweb.petals.tools.rmi.common.util.InputStreamForker;
import org.w3c.dom.Document;

/**
 * Static helpers on strings and XML text.
 */
public class StringHelper {

    public static boolean isNullOrEmpty(final String value) {
        // Null and "" count as empty; a string of blanks does not.
        return value == null || value.length() == 0;
    }

    public static boolean isNotNullAndNotEmpty(final String value) {
        return !isNullOrEmpty(value);
    }

    /**
     * @return the document as indented XML text
     */
    public static String prettyPrint(final Document document) {
        try {
            return prettyPrintWithSource(new DOMSource(document));
        } catch (final TransformerException e) {
            // Callers of prettyPrint get no checked exception: a transform failure surfaces as
            // IllegalStateException, with the original as its cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the XML of the source as indented text
     */
    public static String prettyPrintWithSource(final Source source) throws TransformerException {
        final Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Two spaces per level, against four in the file ConfigHelper writes.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        final StringWriter writer = new StringWriter();
        transformer.transform(source, new StreamResult(writer));
        return writer.toString();
    }

    /**
     * Reads the source once and gives two independent streams over its bytes.
     */
    public static InputStreamForker fork(final Source source) throws IOException, TransformerException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole serialized source is held in memory before the forker gets it, so memory use
        // grows with its size; no indent property is set here.
        TransformerFactory.newInstance().newTransformer().transform(source, new StreamResult(bytes));
        return new InputStreamForker(new ByteArrayInputStream(bytes.toByteArray()));
    }
}
