/* Stand-in for the ESB's JMX client library: the base of its clients, which call one MBean of the
 * node and map failures onto the library's exceptions. */
package org.ow2.petals.jmx;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.JMX;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;

import org.ow2.petals.jmx.exception.ConnectionErrorException;

abstract class MBeanClient {

    /** One remote call. */
    interface Call<T> {
        T call() throws Exception;
    }

    protected final MBeanServerConnection connection;

    protected final ObjectName name;

    MBeanClient(final MBeanServerConnection connection, final ObjectName name) {
        this.connection = connection;
        this.name = name;
    }

    /**
     * Runs the call: a failure of the connection becomes a ConnectionErrorException, any other
     * failure (the node refusing the operation) the given error, with the node's message.
     */
    static <T, E extends Exception> T call(final BiFunction<String, Throwable, E> error, final Call<T> call)
            throws E, ConnectionErrorException {
        try {
            return call.call();
        } catch (final Exception e) {
            Throwable cause = e;
            while ((cause instanceof UndeclaredThrowableException || cause instanceof MBeanException
                    || cause instanceof RuntimeMBeanException || cause instanceof ReflectionException)
                    && cause.getCause() != null) {
                cause = cause.getCause();
            }
            final String message = cause.getMessage() != null ? cause.getMessage() : cause.toString();
            if (cause instanceof IOException) {
                throw new ConnectionErrorException(message, cause);
            }
            throw error.apply(message, cause);
        }
    }

    <T> T proxy(final Class<T> type) {
        return JMX.newMBeanProxy(this.connection, this.name, type);
    }

    /** Invokes an operation whose parameters are all Strings. */
    Object invoke(final String operation, final String... args) throws Exception {
        final String[] signature = new String[args.length];
        Arrays.fill(signature, String.class.getName());
        return this.connection.invoke(this.name, operation, args, signature);
    }

    /** The MBean's readable attributes with their values. */
    Map<MBeanAttributeInfo, Object> readAttributes() throws Exception {
        final Map<MBeanAttributeInfo, Object> result = new LinkedHashMap<MBeanAttributeInfo, Object>();
        for (final MBeanAttributeInfo info : this.connection.getMBeanInfo(this.name).getAttributes()) {
            if (info.isReadable()) {
                result.put(info, this.connection.getAttribute(this.name, info.getName()));
            }
        }
        return result;
    }

    /** Sets the writable attributes of the map; the node must accept every one of them. */
    Object writeAttributes(final Map<MBeanAttributeInfo, Object> attributes) throws Exception {
        final AttributeList list = new AttributeList();
        for (final Map.Entry<MBeanAttributeInfo, Object> entry : attributes.entrySet()) {
            if (entry.getKey().isWritable()) {
                list.add(new Attribute(entry.getKey().getName(), entry.getValue()));
            }
        }
        final AttributeList set = this.connection.setAttributes(this.name, list);
        if (set.size() != list.size()) {
            throw new IllegalArgumentException("The node set only " + set.asList() + " of " + list.asList());
        }
        return null;
    }
}
