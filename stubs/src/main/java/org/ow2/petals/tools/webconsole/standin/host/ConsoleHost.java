/*
 * Stand-in for the host of the console: the OpenSuit web framework's page dispatch, which is not
 * served. It keeps one session, creates the UI beans on first use under their session names, and
 * for each line of standard input `bean.method name=value ...` makes one request carrying those
 * parameters and calls the bean's method; `bean.property.method ...` calls it on what the bean's
 * getter of that property returns. A value with spaces is written in double quotes. As a page
 * does, a value stands for an exchange of the session's history by its id, for a server of the
 * session's domain by its name, for a file by its path and for a URI by its text.
 */
package org.ow2.petals.tools.webconsole.standin.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jbi.messaging.MessageExchange;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.ow2.opensuit.core.impl.multiparts.IFileUploadPart;
import org.ow2.opensuit.core.session.OpenSuitSession;
import org.ow2.petals.tools.webconsole.uibeans.AddWSDLUIBean;
import org.ow2.petals.tools.webconsole.uibeans.ManagementUIBean;
import org.ow2.petals.tools.webconsole.uibeans.ProxyServiceUIBean;
import org.ow2.petals.tools.webconsole.uibeans.RMIInjectorUIBean;
import org.ow2.petals.tools.webconsole.to.ServerTO;
import org.ow2.petals.tools.webconsole.uibeans.ServerFeatureUIBean;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class ConsoleHost {

    private static final Pattern PARAMETER = Pattern.compile("(\\w+)=(\"[^\"]*\"|\\S*)");

    private static final Map<String, Class<?>> BEANS = new LinkedHashMap<String, Class<?>>();

    /** The parameter types that a value of the line gives, through convert. */
    private static final List<Class<?>> GIVEN = Arrays.asList(String.class, boolean.class, Boolean.class,
            long.class, Long.class, List.class, File.class, URI.class, ServerTO.class, MessageExchange.class);

    static {
        BEANS.put("managementUIBean", ManagementUIBean.class);
        BEANS.put("addWSDLUIBean", AddWSDLUIBean.class);
        BEANS.put("serverFeatureUIBean", ServerFeatureUIBean.class);
        BEANS.put("proxyServiceUIBean", ProxyServiceUIBean.class);
        BEANS.put("rMIInjectorUIBean", RMIInjectorUIBean.class);
    }

    public static void main(final String[] args) throws Exception {
        // One mock session serves the whole run, so beans created on earlier lines stay in it
        // between lines; unlike a servlet container's session, it never times out.
        final MockHttpSession session = new MockHttpSession();
        final BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                call(session, line);
            } catch (final InvocationTargetException e) {
                final Throwable cause = e.getCause();
                String title = cause.getClass().getSimpleName();
                try {
                    title = (String) cause.getClass().getMethod("getTitle").invoke(cause);
                } catch (final NoSuchMethodException notAnError) {
                    // not one of the framework's errors: the exception's name stands as the title
                }
                System.out.println("error: " + title + ": " + cause.getMessage());
            } catch (final IllegalArgumentException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    private static void call(final MockHttpSession session, final String line) throws Exception {
        final String[] words = line.split("\\s+", 2);
        final String[] path = words[0].split("\\.");
        if (path.length < 2 || path.length > 3 || !BEANS.containsKey(path[0])) {
            throw new IllegalArgumentException("expected `bean.method name=value ...` with a bean among " + BEANS.keySet());
        }
        final String beanName = path[0];
        // Each line gets a new request that carries only the line's parameters, with no URL,
        // headers or body set, unlike a request a container builds from HTTP.
        final MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(session);
        final MockHttpServletResponse response = new MockHttpServletResponse();
        final List<String> values = new ArrayList<String>();
        File upload = null;
        final Matcher matcher = PARAMETER.matcher(words.length > 1 ? words[1] : "");
        while (matcher.find()) {
            final String value = matcher.group(2).replaceAll("^\"|\"$", "");
            request.addParameter(matcher.group(1), value);
            // A parameter named file gives a local path that is read from disk when the bean opens
            // the upload, where a real multipart upload carries the file's bytes inside the
            // request.
            if (matcher.group(1).equals("file")) {
                upload = new File(value);
            } else {
                values.add(value);
            }
        }
        OpenSuitSession.setCurrentRequest(request);
        Object bean = session.getAttribute(beanName);
        if (bean == null) {
            bean = BEANS.get(beanName).getConstructor().newInstance();
            session.setAttribute(beanName, bean);
        }
        if (path.length == 3) {
            bean = bean.getClass().getMethod("get" + Character.toUpperCase(path[1].charAt(0)) + path[1].substring(1))
                    .invoke(bean);
        }
        final Method method = findMethod(bean.getClass(), path[path.length - 1], values.size());
        final Object[] arguments = new Object[method.getParameterCount()];
        int next = 0;
        for (int i = 0; i < arguments.length; i++) {
            final Class<?> type = method.getParameterTypes()[i];
            if (type == HttpServletRequest.class) {
                arguments[i] = request;
            } else if (type == HttpServletResponse.class) {
                arguments[i] = response;
            } else if (type == IFileUploadPart.class) {
                arguments[i] = filePart(upload);
            } else {
                arguments[i] = convert(type, values.get(next++), session);
            }
        }
        final Object result = method.invoke(bean, arguments);
        if (method.getReturnType() != void.class) {
            print(result, "");
        }
        // Whatever a bean writes to the response is printed as text after the call returns, where
        // a container would send it to the client.
        if (response.getContentAsByteArray().length > 0) {
            System.out.println(response.getContentAsString());
        }
    }

    /**
     * @return the method of that name whose parameters can all be given, taking the most values
     */
    private static Method findMethod(final Class<?> type, final String name, final int valueCount) {
        Method found = null;
        int foundValues = -1;
        for (final Method method : type.getMethods()) {
            int needed = 0;
            boolean possible = method.getName().equals(name);
            for (final Class<?> parameter : method.getParameterTypes()) {
                if (parameter != HttpServletRequest.class && parameter != HttpServletResponse.class
                        && parameter != IFileUploadPart.class) {
                    possible &= GIVEN.contains(parameter);
                    needed++;
                }
            }
            if (possible && needed <= valueCount && needed > foundValues) {
                found = method;
                foundValues = needed;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no method " + name + " taking " + valueCount + " values or fewer");
        }
        return found;
    }

    /**
     * @return the value as that type, one of GIVEN; a server or an exchange the session doesn't hold
     *         is null
     */
    private static Object convert(final Class<?> type, final String value, final MockHttpSession session) {
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        } else if (type == List.class) {
            return new ArrayList<String>(Arrays.asList(value.split(",")));
        } else if (type == File.class) {
            return new File(value);
        } else if (type == URI.class) {
            return URI.create(value);
        } else if (type == ServerTO.class) {
            final ManagementUIBean management = (ManagementUIBean) session.getAttribute("managementUIBean");
            return management == null || management.getDomain() == null ? null
                    : management.getDomain().findServer(value);
        } else if (type == MessageExchange.class) {
            final RMIInjectorUIBean injector = (RMIInjectorUIBean) session.getAttribute("rMIInjectorUIBean");
            for (final MessageExchange exchange : injector == null ? Collections.<MessageExchange> emptyList()
                    : injector.getExchanges()) {
                if (exchange.getExchangeId().equals(value)) {
                    return exchange;
                }
            }
            return null;
        }
        return value;
    }

    private static IFileUploadPart filePart(final File file) {
        return new IFileUploadPart() {

            public String getFileName() {
                return file.getName();
            }

            public InputStream getFileInputStream() throws java.io.IOException {
                return new FileInputStream(file);
            }
        };
    }

    /**
     * Prints plain values as they are, collections an element a line, and other objects through
     * their getters (going down into the console's own objects and their collections).
     */
    private static void print(final Object value, final String indent) throws Exception {
        if (value instanceof Collection) {
            for (final Object element : (Collection<?>) value) {
                print(element, indent);
            }
        } else if (isPlain(value)) {
            System.out.println(indent + value);
        } else {
            System.out.println(indent + value.getClass().getSimpleName());
            final Method[] getters = value.getClass().getMethods();
            Arrays.sort(getters, Comparator.comparing(Method::getName));
            for (final Method getter : getters) {
                final String name = getter.getName().replaceFirst("^(get|is)", "");
                if (getter.getParameterCount() > 0 || name.equals(getter.getName()) || name.equals("Class")) {
                    continue;
                }
                Object property;
                try {
                    property = getter.invoke(value);
                } catch (final InvocationTargetException e) {
                    continue;
                }
                if (isPlain(property)) {
                    System.out.println(indent + "  " + name + ": " + property);
                } else if (isOwn(value) && (property instanceof Collection || isOwn(property))) {
                    System.out.println(indent + "  " + name + ":");
                    print(property, indent + "    ");
                }
            }
        }
    }

    private static boolean isPlain(final Object value) {
        return value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof URI || value instanceof QName || value instanceof File
                || value.getClass().getName().equals("javax.jbi.messaging.ExchangeStatus");
    }

    private static boolean isOwn(final Object value) {
        return value != null && value.getClass().getName().startsWith("org.ow2.petals.tools.webconsole.");
    }
}
