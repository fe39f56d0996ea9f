/* Stand-in for the RMI injection library: a Serializable normalized message keeping its content
 * and its attachments (name, content type, bytes) as bytes. */
package org.objectweb.petals.tools.rmi.common.exchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;
import javax.security.auth.Subject;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class NormalizedMessageImpl implements NormalizedMessage, Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] content;

    private final Map<String, Object> properties = new HashMap<String, Object>();

    private final Map<String, Attachment> attachments = new LinkedHashMap<String, Attachment>();

    @Override
    public Source getContent() {
        return content == null ? null : new StreamSource(new ByteArrayInputStream(content));
    }

    /** Serialises the source to bytes, so it can be read again and sent over RMI. */
    @Override
    public void setContent(final Source source) throws MessagingException {
        if (source == null) {
            content = null;
            return;
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(source, new StreamResult(out));
            content = out.toByteArray();
        } catch (final TransformerException e) {
            throw new MessagingException(e);
        }
    }

    /** Keeps the handler's name, content type and bytes. */
    @Override
    public void addAttachment(final String id, final DataHandler handler) throws MessagingException {
        try (InputStream in = handler.getInputStream()) {
            attachments.put(id, new Attachment(handler.getName(), handler.getContentType(), in.readAllBytes()));
        } catch (final IOException e) {
            throw new MessagingException(e);
        }
    }

    /** A handler named after the attachment's file, whose streams start over the bytes again. */
    @Override
    public DataHandler getAttachment(final String id) {
        final Attachment attachment = attachments.get(id);
        return attachment == null ? null : new DataHandler(attachment);
    }

    @Override
    public Set<String> getAttachmentNames() {
        return attachments.keySet();
    }

    @Override
    public void removeAttachment(final String id) {
        attachments.remove(id);
    }

    @Override
    public void setProperty(final String name, final Object value) {
        properties.put(name, value);
    }

    @Override
    public Object getProperty(final String name) {
        return properties.get(name);
    }

    @Override
    public Set<String> getPropertyNames() {
        return properties.keySet();
    }

    /**
     * Throws UnsupportedOperationException in this stub, whereas the JBI NormalizedMessage
     * interface stores the JAAS Subject given for the message.
     */
    @Override
    public void setSecuritySubject(final Subject subject) { throw new UnsupportedOperationException(); }

    /**
     * Throws here too, where JBI returns the message's security Subject.
     */
    @Override
    public Subject getSecuritySubject() { throw new UnsupportedOperationException(); }

    private static final class Attachment implements DataSource, Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;

        private final String contentType;

        private final byte[] bytes;

        Attachment(final String name, final String contentType, final byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream(bytes);
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            throw new IOException("Read-only attachment: " + name);
        }

        @Override
        public String getContentType() {
            return contentType;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
