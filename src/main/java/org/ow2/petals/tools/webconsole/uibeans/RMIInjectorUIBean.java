/*
 * Holds the form state for composing a JBI message exchange, sending it through the RMI injection
 * business bean and showing the reply and the exchange history. load fills the endpoint list from
 * the session's managementUIBean for the server named in the request. loadOperations then reads
 * the selected endpoint's WSDL over JMX to list its operations. isDeclaredRMIComponent reads the
 * web console configuration and sets rmiServer, which send needs before it will pass the endpoint,
 * mep, properties, attachments and content to the business bean. send turns the returned error,
 * fault or OUT message into the response text, and the history helpers read the business bean's
 * exchange list.
 */
package org.ow2.petals.tools.webconsole.uibeans;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.activation.DataHandler;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamSource;

import org.objectweb.petals.tools.rmi.common.util.InputStreamForker;
import org.ow2.easywsdl.wsdl.api.Description;
import org.ow2.easywsdl.wsdl.api.InterfaceType;
import org.ow2.easywsdl.wsdl.api.Operation;
import org.ow2.easywsdl.wsdl.api.WSDLException;
import org.ow2.easywsdl.wsdl.api.WSDLImportException;
import org.ow2.opensuit.core.error.LocalizedError;
import org.ow2.opensuit.core.error.NonLocalizedError;
import org.ow2.opensuit.core.impl.multiparts.IFileUploadPart;
import org.ow2.opensuit.core.session.OpenSuitSession;
import org.ow2.petals.tools.webconsole.business.RMIInjectorBBean;
import org.ow2.petals.tools.webconsole.business.ServerFeatureBBean;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.ow2.petals.tools.webconsole.services.management.ManagementService;
import org.ow2.petals.tools.webconsole.services.management.ManagementServiceFactory;
import org.ow2.petals.tools.webconsole.services.rmiinjector.model.Mep;
import org.ow2.petals.tools.webconsole.services.rmiinjector.model.Property;
import org.ow2.petals.tools.webconsole.to.DomainTO;
import org.ow2.petals.tools.webconsole.to.EndPointTO;
import org.ow2.petals.tools.webconsole.to.ServerTO;
import org.ow2.petals.tools.webconsole.util.ConfigHelper;
import org.ow2.petals.tools.webconsole.util.GeneralHelper;
import org.ow2.petals.tools.webconsole.util.StringHelper;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This bean is the frontend for the RMI Inection business bean. It deals with
 * all rmi access services
 * 
 * @see #RMIInjectorBBean
 */
public class RMIInjectorUIBean {

  // list of populated endpoint
  private List<EndPointTO> endpoints = new ArrayList<EndPointTO>();
  // list of operations
  private List<String> operations = new ArrayList<String>();
  // selected operation
  private String selectedOperation;
  // selected enpoint
  private EndPointTO selectedEndpoint;
  // current server
  private ServerTO currentServer;
  // content of the message send by webconsloe
  private String content;
  // message from te rmi server
  private String response;
  // available mep
  private List<String> meps;
  // mex properties
  private List<Property> mEXProperties;
  // Normalized properties
  private List<Property> normalizedProperties;
  // Property being added
  private Property addedProperty;
  // selected mex property name for suppropression
  private List<String> selectedMEXProperties;
  // selected nm property name for suppropression
  private List<String> selectedNormalizedProperties;
  // Attachements
  private List<File> attachments;
  // selected attachments
  private List<String> selectedAttachments = new ArrayList<String>();
  // selected mep
  private String selectedMep;
  // timeout
  private long timeout;
  // rmi servr configuration
  private ServerTO rmiServer;
  // bbean to deal with the RMi service
  private RMIInjectorBBean businessInjector;
  // selected exchange from history to delete messages
  private List<String> selectedExchanges = new ArrayList<String>();

  // if rmi-se is available
  private boolean rmiComponentAvailable;

  /**
   * When true, setSelectedEndpoint, setSelectedService and setSelectedInterface build a separate
   * endpoint from the typed values instead of picking an entry of the list. When false, the
   * service and interface setters ignore their input.
   */
  private boolean manually;

  // set after a send so that the next load keeps the current selection
  private boolean performedSend;

  /**
   * Starts with empty lists, a new business bean and the default timeout. A PetalsServiceException
   * from the business bean is rethrown as a NonLocalizedError, so the bean is never built without
   * an injector.
   */
  public RMIInjectorUIBean() throws NonLocalizedError {
    meps = new ArrayList<String>();
    mEXProperties = new ArrayList<Property>();
    normalizedProperties = new ArrayList<Property>();
    attachments = new ArrayList<File>();
    selectedMEXProperties = new ArrayList<String>();
    selectedNormalizedProperties = new ArrayList<String>();

    try {
      businessInjector = new RMIInjectorBBean();
    } catch (PetalsServiceException e) {
      throw new NonLocalizedError("Petals service error", e.getLocalizedMessage(),
          e);
    }

    // Default timeout passed to businessInjector.send. It is read and written as text through
    // getTimeout and setTimeout.
    this.timeout = 30000;
    initmeps();
  }

  /** Initialize mep available for combo box */
  private void initmeps() {
    // Fills the mep combo box in this fixed order, using the string value of each Mep constant.
    // send later compares selectedMep with Mep.IN_ONLY.value().
    meps.add(Mep.IN_ONLY.value());
    meps.add(Mep.IN_OPTIONAL_OUT.value());
    meps.add(Mep.IN_OUT.value());
    meps.add(Mep.ROBUST_IN_ONLY.value());

  }

  /** load gives the clean state for the bean */
  public void load(HttpServletRequest request) throws NonLocalizedError {

    // Right after a send, the endpoint list, operation list and selection are kept so the result
    // page still shows what was sent. Otherwise both lists are reset to one placeholder each. The
    // flag is cleared afterwards, so only the first load after a send is skipped.
    if (!performedSend) {
      operations.clear();
      endpoints.clear();
      // The text starts with "no operation selected", which send detects with startsWith and then
      // sends no operation.
      operations.add("no operation selected operations selected");
      // loadOperations and send compare against the exact name "no endpoint selected" to recognise
      // this placeholder.
      EndPointTO endpoint = new EndPointTO(null, null, "no endpoint selected", null,
          null, null);
      endpoints.add(endpoint);
      selectedEndpoint = endpoints.get(0);
      selectedOperation = operations.get(0);
    }
    performedSend = false;

    // fill the combo box endpoint list, with selected server managed
    // endpoints,
    // the "setter"-value == "getter"-name
    ManagementUIBean managementBean = (ManagementUIBean) request.getSession()
        .getAttribute("managementUIBean");

    // With no managementUIBean in the session, or an empty or missing serverName parameter, the
    // list keeps only what the reset (or the previous send) left in it.
    if (managementBean != null) {
      String serverName = request.getParameter("serverName");
      if (serverName != null && !serverName.equals("")) {
        DomainTO domain = managementBean.getDomain();

        // currentServer is kept for loadOperations, which reads its JMX host, port, login and
        // password.
        currentServer = domain.findServer(serverName);

        List<EndPointTO> serverEndpoints = currentServer.getAllEndpoints();


        // Names are collected once, before the merge loop, so an endpoint is added only if its
        // name was not already listed. For example, after a send the list already holds the
        // server's endpoints, and reloading the same server adds nothing.
        List<String> endpointAlreadyPresent = new ArrayList<String>();

        for (EndPointTO edp : endpoints) {
          endpointAlreadyPresent.add(edp.getName());
        }

        for (EndPointTO serverEndpoint : serverEndpoints) {
          if (!endpointAlreadyPresent.contains(serverEndpoint.getName())) {
            endpoints.add(serverEndpoint);
          }
        }



      }

    }

  }

  public List<EndPointTO> getEndpoints() {
    // An empty list gets a single "no endpoint" entry so the view always has an element. This name
    // differs from the "no endpoint selected" placeholder that loadOperations and send test for.
    if (endpoints.isEmpty()) {
      endpoints.add(new EndPointTO("no component", "no interface", "no endpoint", "no server",
          "no service", "no type"));
    }
    return endpoints;
  }

  public void setEndpoints(List<EndPointTO> endpoints) {
    this.endpoints = endpoints;

  }

  /**
   * Falls back to the first list entry when nothing is selected yet. selectedEndpoint must be
   * non-null by the time its name is read.
   */
  public String getSelectedEndpoint() {
    if (!endpoints.isEmpty()) {
      if (selectedEndpoint == null) {
        selectedEndpoint = endpoints.get(0);
      }
    }

    return selectedEndpoint.getName();
  }

  /**
   * In list mode the selection is the list's own object, or null when no entry has that name. In
   * manual mode a new endpoint carries the typed name, and its service and interface are copied
   * from a listed endpoint of the same name if there is one.
   */
  public void setSelectedEndpoint(String nameEndpoint) {
    if (!manually) {
      selectedEndpoint = findEndpoint(nameEndpoint);
    } else {
      EndPointTO knowedEndpoint = findEndpoint(nameEndpoint);
      selectedEndpoint = new EndPointTO();
      selectedEndpoint.setName(nameEndpoint);
      if (knowedEndpoint != null) {
        selectedEndpoint.setService(knowedEndpoint.getService());
        selectedEndpoint.setInterfaceName(knowedEndpoint.getInterfaceName());

      }
    }

  }

  /**
   * Populate select combo box with operation informations
   * description of teh wsdl files
   * @throws NonLocalizedError 
   */
  public void loadOperations() throws NonLocalizedError {
    // The list always starts with the placeholder, followed by the local part of every operation
    // of every WSDL interface. For example, interfaces with operations A, B and C give ["no
    // operation selected", "A", "B", "C"]. Nothing is fetched while the placeholder endpoint is
    // selected.
    operations.clear();
    operations.add("no operation selected");
    if (!selectedEndpoint.getName().equals("no endpoint selected")) {
      Document wsdlDocument = null;
      try {
        ManagementService service = ManagementServiceFactory.getInstance().getService(currentServer.getHost(),
            Integer.parseInt(currentServer.getJmxPort()), currentServer.getJmxLogin(),
            currentServer.getJmxPassword());
        // The flag becomes true as soon as a management service is obtained, and false if it or
        // the document lookup throws PetalsServiceException. A non-numeric JMX port leaves the
        // flag unchanged and the document null.
        rmiComponentAvailable = true;
        wsdlDocument = service.getDocument(selectedEndpoint.getService(),
            selectedEndpoint.getName());
      } catch (NumberFormatException e) {
        e.printStackTrace();
      } catch (PetalsServiceException e) {
        rmiComponentAvailable = false;
        e.printStackTrace();
      }
      // Without a document only the placeholder remains in the list.
      if (wsdlDocument != null) {
        try {

          Description description = GeneralHelper.readWSDL(wsdlDocument);
          for (InterfaceType interfaze : description.getInterfaces()) {
            for (Operation operation : interfaze.getOperations()) {
              operations.add(operation.getQName().getLocalPart());
            }
          }
        
        } catch (WSDLException e) {
          // A WSDL import failure nested two causes deep is shown as an extra list entry instead
          // of failing the page. Operations added before the exception stay in the list, and every
          // other WSDL error is rethrown.
          if (e.getCause() != null && e.getCause().getCause() instanceof WSDLImportException) {
          	operations.add("WSDLImportException: " + e.getCause().getCause().getMessage());
          }
          else {
          	throw new NonLocalizedError("WSDL exception error", e.getLocalizedMessage(), e);
          }
        } catch (MalformedURLException e) {
          NonLocalizedError error = new NonLocalizedError("Malformed url error", e.getLocalizedMessage());
          error.setType((short) 0);
          throw error;
        } catch (URISyntaxException e) {
          NonLocalizedError error = new NonLocalizedError("Uri syntax error", e.getLocalizedMessage());
          error.setType((short) 0);
          throw error;
        } 
      }
    }

  }

  /**
   * Restores the placeholder if the list was emptied, for example by setOperations with an empty
   * list.
   */
  public List<String> getOperations() {
    if (operations.isEmpty()) {
      operations.add("no operation selected");

    }
    return operations;
  }

  public void setOperations(List<String> operations) {
    this.operations = operations;
  }

  public String getSelectedOperation() {
    return selectedOperation;
  }

  public void setSelectedOperation(String selectedOperation) {
    this.selectedOperation = selectedOperation;
  }

  public ServerTO getCurrentServer() {
    return currentServer;
  }

  public void setCurrentServer(ServerTO currentServer) {
    this.currentServer = currentServer;
  }

  /**
   * Find endpoint object with endpoint name
   * @param ep endpoint name
   * @return a {@link #EndPointTO} endpoint object
   */
  private EndPointTO findEndpoint(String ep) {
    // Returns the first entry whose name equals ep, by exact match, or null when none matches. The
    // comparison is called on each entry's name, so every entry needs a non-null name.
    for (EndPointTO endpoint : endpoints) {
      if (endpoint.getName().equals(ep)) {
        return endpoint;
      }
    }
    return null;
  }

  /**
   * Give a list endpoints name {@link #EndPointTO}
   * @return a list of endpoint names
   */
  public List<String> getEndpointsNames() {
    // Builds a new list on each call, in the same order as endpoints, so changing the result does
    // not touch the bean.
    List<String> endpointsNames = new ArrayList<String>();
    for (EndPointTO endpoint : endpoints) {
      endpointsNames.add(endpoint.getName());
    }
    return endpointsNames;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  /**
   * Send a message to injection rmi component
   * @param request  a {@link #HttpServletRequest}
   * @throws NonLocalizedError
   */
  public void send(HttpServletRequest request) throws NonLocalizedError {
    // Set before any check, so even a send that throws keeps the selection for the next load.
    performedSend = true;
    // rmiServer is assigned only in isDeclaredRMIComponent, so that check must have found a server
    // before a send can go out.
    if (rmiServer == null) {
      NonLocalizedError error = new NonLocalizedError("Rmi server configuration error",
          " rmi server unavailable:\n - check if the petals-se-rmi is installed over a petals node"
              + " \n - check if you have declared the available petals-se-rmi, in webconsole configuration file");
      error.setType((short) 0);
      throw error;
    }

    MessageExchange currentExchange = null;
    // The placeholder from load cannot be sent to.
    if (selectedEndpoint.getName().equals("no endpoint selected")) {
      NonLocalizedError error = new NonLocalizedError("Selected endpoint error",
          " you try to send a message to 'no endpoint selected' , remove this default value");
      error.setType((short) 0);
      throw error;
    }
    try {
      QName qnOperation = null;
      QName qnService = null;
      String sEndpoint = null;
      // Empty operation, service or endpoint values, and the "no operation selected" placeholders
      // of load and loadOperations, are sent as null. The interface name has no such check, so it
      // must be a string QName.valueOf accepts.
      if (StringHelper.isNotNullAndNotEmpty(selectedOperation)
          && !selectedOperation.startsWith("no operation selected")) {
        // QName.valueOf accepts either "{namespace}local" or a bare local name, for example
        // "{urn:a}echo" gives namespace urn:a and local part echo. A malformed value throws
        // IllegalArgumentException, which is caught below.
        qnOperation = QName.valueOf(selectedOperation);
      }
      if (StringHelper.isNotNullAndNotEmpty(selectedEndpoint.getService())) {
        qnService = QName.valueOf(selectedEndpoint.getService());
      }
      if (StringHelper.isNotNullAndNotEmpty(selectedEndpoint.getName())) {
        sEndpoint = selectedEndpoint.getName();
      }


      // All editable state of the bean goes out in one call: the pending attachments, mep, RMI
      // server, timeout, interface, service, endpoint, both property lists and the content. The
      // returned exchange decides the response text below.
      currentExchange = businessInjector.send(attachments, selectedMep, rmiServer, qnOperation,
          timeout, QName.valueOf(selectedEndpoint.getInterfaceName()), qnService, sEndpoint,
          mEXProperties, normalizedProperties, content);

    } catch (IllegalArgumentException e) {
      NonLocalizedError error = new NonLocalizedError("Illegal argument error", e.getLocalizedMessage());
      error.setType((short) 0);
      throw error;
    } catch (PetalsServiceException e) {
      throw new NonLocalizedError("Petals service error", e.getLocalizedMessage(), e);
    }
    // Only one source feeds the response, in this priority: exchange error, then fault, then OUT
    // message. A null exchange leaves the response from the previous send in place.
    if (currentExchange != null) {
      if (currentExchange.getError() != null) {
        String error = null;
        Exception e = currentExchange.getError();
        try {
          // The stack trace is printed into a temporary file and read back line by line. readLine
          // drops line terminators and nothing is added between lines, so the trace becomes one
          // unbroken string. The finally block deletes the file even when reading fails.
          File tmpfile = File.createTempFile("tmp", "error");
          PrintWriter writer = new PrintWriter(tmpfile);
          e.printStackTrace(writer);
          writer.flush();
          writer.close();
          StringWriter swriter = new StringWriter();
          String line = null;
          try (BufferedReader reader = new BufferedReader(new FileReader(tmpfile))) {
            do {
              line = reader.readLine();
              if (line != null) {
                swriter.write(line);
              }
            } while (line != null);
          } finally {
            tmpfile.delete();
          }
          error = swriter.toString();
          swriter.close();
        } catch (IOException ex) {
          throw new NonLocalizedError("IO exception error", ex.getLocalizedMessage(), ex);
        }
        // Response format is the error message, a newline, then the joined trace.
        response = e.getMessage() + "\n" + error;
      }
      else if (currentExchange.getFault() != null) {
        Fault f = currentExchange.getFault();
        try {
          // The fault content is split into two streams. One copy is pretty-printed into the
          // response and the other is set back as the fault content, so later readers such as
          // getFaultContent and getFaultNMProperties still find a body.
          InputStreamForker forker = StringHelper.fork(f.getContent());
          response = StringHelper.prettyPrintWithSource(new StreamSource(forker
              .getInputStreamOne()));
          f.setContent(new StreamSource(forker.getInputStreamTwo()));

        } catch (TransformerFactoryConfigurationError e) {
          throw new NonLocalizedError("Transformer factory configuration error",
              e.getLocalizedMessage(), e);
        } catch (IOException e) {
          throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);

        } catch (TransformerException e) {
          throw new NonLocalizedError("Transformer error", e.getLocalizedMessage(), e);
        } catch (MessagingException e) {
          throw new NonLocalizedError("Messaging error", e.getLocalizedMessage(), e);
        }

      }
      else {
        if (currentExchange.getMessage("OUT") != null) {
          NormalizedMessage nm = currentExchange.getMessage("OUT");
          try {
            // The same fork is applied to the OUT message so that getNMContent can still display
            // it from the history.
            InputStreamForker forker = StringHelper.fork(nm.getContent());
            response = StringHelper.prettyPrintWithSource(new StreamSource(forker
                .getInputStreamOne()));

            nm.setContent(new StreamSource(forker.getInputStreamTwo()));
          } catch (TransformerFactoryConfigurationError e) {
            throw new NonLocalizedError("Transformer factory configuration error",
                e.getLocalizedMessage(), e);
          } catch (IOException e) {
            throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);

          } catch (TransformerException e) {
            throw new NonLocalizedError("Transformer error", e.getLocalizedMessage(), e);
          } catch (MessagingException e) {
            throw new NonLocalizedError("Messaging error", e.getLocalizedMessage(), e);
          }
        } else {
          // selectedMep must be set here. With no OUT message, only IN_ONLY gets an explanatory
          // text, and any other mep keeps the previous response.
          if (selectedMep.equals(Mep.IN_ONLY.value())) {
            response = "Nothing content returned because " + Mep.IN_ONLY.value() + " pattern used";
          }
        }

      }
    }
  }

  public String getResponse() {
    return response;
  }

  public void setResponse(String response) {
    this.response = response;
  }

  public List<String> getMeps() {
    return meps;
  }

  public void setMeps(List<String> meps) {
    this.meps = meps;
  }

  public String getSelectedMep() {
    return selectedMep;
  }

  public void setSelectedMep(String selectedMep) {
    this.selectedMep = selectedMep;
  }

  public String getTimeout() {
    return Long.toString(timeout);
  }

  public void setTimeout(String timeout) {
    // Non-numeric input throws NumberFormatException from Long.parseLong, and the previous timeout
    // is kept.
    this.timeout = Long.parseLong(timeout);
  }

  public String getSelectedService() {
    // Fills an empty service from the listed endpoint of the same name. In list mode the lookup
    // returns the selected object itself, so only a manual copy actually gains a value.
    if (StringHelper.isNullOrEmpty(selectedEndpoint.getService())) {
      EndPointTO knowedEndpoint = findEndpoint(selectedEndpoint.getName());

      if (knowedEndpoint != null) {
        selectedEndpoint.setService(knowedEndpoint.getService());
      }
    }

    return selectedEndpoint.getService();
  }

  public void setSelectedService(String service) {
    // Outside manual mode the typed service is ignored and the service comes from the selected
    // list entry.
    if (manually) {
      if (selectedEndpoint == null) {
        selectedEndpoint = new EndPointTO();
      }
      this.selectedEndpoint.setService(service);
    }
  }

  public void setSelectedInterface(String _interface) {
    // As with the service, a typed interface counts only in manual mode and creates the endpoint
    // if none exists yet.
    if (manually) {
      if (selectedEndpoint == null) {
        selectedEndpoint = new EndPointTO();
      }
      this.selectedEndpoint.setInterfaceName(_interface);
    }
  }

  /**
   * Give a selected interface name
   * 
   * @return a {@link #String} interface name
   */
  public String getSelectedInterface() {

    // Lazily copies the interface from the listed endpoint of the same name when the selection has
    // none. This value becomes the interface QName in send.
    if (StringHelper.isNullOrEmpty(selectedEndpoint.getInterfaceName())) {
      EndPointTO knowedEndpoint = findEndpoint(selectedEndpoint.getName());
      if (knowedEndpoint != null) {
        selectedEndpoint.setInterfaceName(knowedEndpoint.getInterfaceName());
      }
    }
    return selectedEndpoint.getInterfaceName();
  }

  /**
   * Parse 'key=value' entries separated by new lines or ';' and add them
   * to the message exchange properties
   * 
   * @param selectedProperties the properties text
   */
  public void setSelectedProperties(String selectedProperties) {
    // Pairs are appended to the existing list, not used to replace it. For example
    // "a=1;b=2\r\nc=3" loses its CR and splits into three entries, which add three properties. An
    // entry that does not split into exactly two parts, such as "a==1" (three parts), an empty
    // entry from ";;" or "a=" (one part), clears the whole list and leaves a single error
    // property.
    if (StringHelper.isNotNullAndNotEmpty(selectedProperties)) {
      selectedProperties = selectedProperties.replaceAll("\r", "");
      String[] allProps = selectedProperties.split("\n|;");
      for (String prop : allProps) {
        String[] propParts = prop.split("=");
        if (propParts.length == 2) {
          Property property = new Property();
          property.setName(propParts[0]);
          property.setValue(propParts[1]);
          mEXProperties.add(property);
        } else {
          mEXProperties.clear();
          Property property = new Property();
          property.setName("Error: bad pattern for property ");
          property.setValue(" Must be 'key=value' , and not 'key==value' or ';;' ...");
          mEXProperties.add(property);
          break;
        }

      }

    }

  }

  /**
   * Give a fromated string for properties names for display
   * 
   * @return a {@link #String} mex properties names
   */
  public String getSelectedProperties() {
    StringBuilder builder = new StringBuilder();
    for (Property prop : mEXProperties) {
      // Each property becomes "name=value;", for example "a=1;b=2;". The trailing ';' produces no
      // entry when parsed again, because split drops trailing empty strings.
      builder.append(prop.getName() + "=" + prop.getValue() + ";");
    }
    return builder.toString();
  }

  /**
   * Attach a file as content attachment
   * 
   * @param file attachment content {@link #IFileUploadPart}
   * @param request a {@link #HttpServletRequest}
   * @throws NonLocalizedError
   */
  public void upload(IFileUploadPart file, HttpServletRequest request) throws NonLocalizedError {

    try {
      // The business bean stores the uploaded part and returns a File, which joins the pending
      // attachments sent with the next message.
      attachments.add(businessInjector.storeAttachement(file, request));
    } catch (IOException e) {
      throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);
    } catch (URISyntaxException e) {
      NonLocalizedError error = new NonLocalizedError("Uri syntax error", e.getLocalizedMessage());
      error.setType((short) 0);
      throw error;
    }

  }

  /**
   * Check if attachment size is too much long
   * 
   * @return a {@link #String} information of atachment check operation
   * @throws NonLocalizedError
   */
  public String attach() throws NonLocalizedError {
    // Checks only the most recently uploaded file, so at least one upload must have happened. The
    // byte array sized by available() serves as a probe of whether the file fits in memory.
    File currentFile = attachments.get(attachments.size() - 1);
    FileInputStream in;
    try {
      in = new FileInputStream(currentFile);
      try {
        // allocating the whole file size reveals attachments too big for memory
        byte[] data = new byte[in.available()];

      } catch (OutOfMemoryError e) {
        // A file too large for memory leaves the pending list and its message goes into the
        // response, yet the method still returns "success".
        attachments.remove(currentFile);
        response = "Error: Attachment " + currentFile.getName() + " too voluminous";
      } catch (IOException e) {
        throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);
      } finally {
        try {
          in.close();
        } catch (IOException e) {
          throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);
        }
      }

      return "success";

    } catch (FileNotFoundException e) {
      NonLocalizedError error = new NonLocalizedError("File note found error", e.getLocalizedMessage());
      error.setType((short) 0);
      throw error;
    }

  }

  public List<File> getAttachments() {
    return attachments;
  }

  public void setAttachments(List<File> attachments) {
    this.attachments = attachments;
  }

  public String deleteAttachements() {
    List<File> deletedAttachments = new ArrayList<File>();
    // Files are matched by file name, so every pending file whose name is selected is removed,
    // including several that share a name.
    for (String fileName : selectedAttachments) {
      for (File attachement : attachments) {
        if (attachement.getName().equals(fileName)) {
          deletedAttachments.add(attachement);
        }
      }
    }

    attachments.removeAll(deletedAttachments);

    return "success";
  }

  public List<MessageExchange> getExchanges() {
    // The history is the business bean's list, and deleteSelectedExchanges removes entries from
    // the list obtained this way.
    return businessInjector.getExchanges();
  }

  public List<String> getSelectedExchanges() {
    return selectedExchanges;
  }

  public void setSelectedExchanges(List<String> selectedExchanges) {
    this.selectedExchanges = selectedExchanges;
  }

  /**
   * Delete selected message exchange history
   * 
   * @throws NonLocalizedError
   */
  public void deleteSelectedExchanges() throws NonLocalizedError {
    // For each selected id, every exchange with that id is collected together with the attachment
    // names of its IN, OUT and fault messages. Matches are removed only after the loops, which
    // avoids modifying businessExchanges while it is being iterated.
    List<MessageExchange> deletedExchanges = new ArrayList<MessageExchange>();

    List<MessageExchange> businessExchanges = businessInjector.getExchanges();
    List<String> deletedAttachments = new ArrayList<String>();
    for (String exchangeId : selectedExchanges) {

      for (MessageExchange bExchange : businessExchanges) {
        if (bExchange.getExchangeId().equals(exchangeId)) {
          NormalizedMessage nm = bExchange.getMessage("IN");
          if (nm != null) {
            Set set = nm.getAttachmentNames();
            for (Iterator it = set.iterator(); it.hasNext();) {
              String attachmentId = (String) it.next();
              deletedAttachments.add(attachmentId);
            }

          }
          nm = bExchange.getMessage("OUT");
          if (nm != null) {
            Set set = nm.getAttachmentNames();
            for (Iterator it = set.iterator(); it.hasNext();) {
              String attachmentId = (String) it.next();
              deletedAttachments.add(attachmentId);
            }
          }
          nm = bExchange.getFault();
          if (nm != null) {
            Set set = nm.getAttachmentNames();
            for (Iterator it = set.iterator(); it.hasNext();) {
              String attachmentId = (String) it.next();
              deletedAttachments.add(attachmentId);
            }

          }

          deletedExchanges.add(bExchange);
        }
      }

    }
    businessExchanges.removeAll(deletedExchanges);

    List<File> removeAttachment = new ArrayList<File>();
    for (File attach : attachments) {
      // Message attachment names are compared with local file names, so a pending upload with the
      // same name as an attachment of a deleted exchange also leaves the pending list.
      if (deletedAttachments.contains(attach.getName())) {
        removeAttachment.add(attach);
      }
    }
    attachments.removeAll(removeAttachment);
    try {
      // The business bean receives the collected names and the current request from
      // OpenSuitSession to remove the stored attachment files.
      businessInjector.removeAttachments(deletedAttachments, OpenSuitSession
          .getCurrentRequest());
    } catch (IOException e) {
      throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);
    } catch (URISyntaxException e) {
      throw new NonLocalizedError("Uri syntax error", e.getLocalizedMessage(), e);

    }
  }

  public String selectAllExchanges() {
    // Adds the id of every exchange the business bean holds, so ids that are already selected
    // appear twice.
    for (MessageExchange exchange : businessInjector.getExchanges()) {
      // Appends to the current selection.
      this.selectedExchanges.add(exchange.getExchangeId());
    }
    return "success";
  }

  /**
   * Check if choosen rmi-se component is really deployed on the server and
   * activated
   * 
   * @return a {@link #boolean} operation status
   * @throws NonLocalizedError
   */
  public boolean isReachableRMIComponent() throws NonLocalizedError {
    // Without rmiServer, the last value set here or by loadOperations is returned, false at first.
    // NumberFormatException and PetalsServiceException are swallowed, so the flag then keeps its
    // previous value.
    if (rmiServer != null) {
      try {
        rmiComponentAvailable = businessInjector.checkRMIComponentAvailable(rmiServer);
      } catch (NumberFormatException e) {

      }
      catch (PetalsServiceException e) {

      }
    }

    return rmiComponentAvailable;
  }

  /**
   * Check if a rmi-se component is really configured
   * in the webconsole configuration file
   * 
   * @return a {@link #boolean} operation status
   * @throws NonLocalizedError
   */
  public boolean isDeclaredRMIComponent() throws NonLocalizedError {
    File webconsoleFile = null;
    try {
      // The configuration is located through the class loader by the resource name in
      // ServerFeatureBBean, then turned into a File through its URI. java.io.File accepts only a
      // "file" URI, so the resource must sit in a plain directory.
      webconsoleFile = new File(ManagementUIBean.class.getClassLoader().getResource(
          ServerFeatureBBean.INSTANCE_FILE_NAME).toURI());
    } catch (URISyntaxException e) {
      NonLocalizedError error = new NonLocalizedError("Uri syntax error", e.getLocalizedMessage());
      error.setType((short) 0);
      throw error;
    }

    try {
      // Besides its return value, this call is what sets rmiServer for send,
      // isReachableRMIComponent and getRmiServerName. A configuration without an RMI server resets
      // it to null.
      rmiServer = ConfigHelper.findRMIServer(webconsoleFile);
      if (rmiServer == null) {
        return false;
      }
    } catch (MalformedURLException e) {
      NonLocalizedError error = new NonLocalizedError("Malformed url error", e.getLocalizedMessage());
      error.setType((short) 0);
      throw error;
    } catch (IOException e) {
      throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);
    } catch (SAXException e) {
      throw new NonLocalizedError("Sax exception error", e.getLocalizedMessage(), e);
    } catch (ParserConfigurationException e) {
      throw new NonLocalizedError("Parser configuration error", e.getLocalizedMessage(), e);
    } catch (FactoryConfigurationError e) {
      throw new NonLocalizedError("Factory configuration error", e.getLocalizedMessage(), e);
    }
    return true;
  }

  public boolean isManually() {
    return this.manually;
  }

  public void setManually(boolean manually) {
    this.manually = manually;
  }

  public String deleteMessageExchangeProperties() {
    // Every MEX property whose name equals a selected name is removed, so all duplicates of a name
    // go at once.
    List<Property> deletedProperties = new ArrayList<Property>();
    for (String p : this.selectedMEXProperties) {
      for (Property prop : mEXProperties) {
        if (prop.getName().equals(p)) {
          deletedProperties.add(prop);
        }
      }
    }

    mEXProperties.removeAll(deletedProperties);
    return "success";
  }

  public String deleteNormalizedProperties() {
    // Same name-based removal for the normalized message properties.
    List<Property> deletedProperties = new ArrayList<Property>();
    for (String p : this.selectedNormalizedProperties) {
      for (Property prop : normalizedProperties) {
        if (prop.getName().equals(p)) {
          deletedProperties.add(prop);
        }
      }
    }

    normalizedProperties.removeAll(deletedProperties);
    return "success";
  }

  public List<Property> getMEXProperties() {
    return mEXProperties;
  }

  public void setMEXProperties(List<Property> properties) {
    this.mEXProperties = properties;
  }

  public List<String> getSelectedMEXProperties() {
    return selectedMEXProperties;
  }

  public void setSelectedMEXProperties(List<String> selectedMEXProperties) {
    this.selectedMEXProperties = selectedMEXProperties;
  }

  public Property getAddedProperty() {
    return addedProperty;
  }

  public void setAddedProperty(Property addedProperty) {
    this.addedProperty = addedProperty;
  }

  public String addMEXProperty() {
    // addedProperty must have been created first, by loadAddProperty or setAddedProperty. Its
    // values are copied into a new Property and the field is cleared, so each form submission adds
    // exactly one entry.
    Property p = new Property();
    p.setName(addedProperty.getName());
    p.setValue(addedProperty.getValue());
    mEXProperties.add(p);
    this.addedProperty = null;
    return "success";
  }

  public String addNormalizedProperty() {
    // Same copy-and-clear as addMEXProperty, but the entry goes to the normalized message
    // properties.
    Property p = new Property();
    p.setName(addedProperty.getName());
    p.setValue(addedProperty.getValue());
    normalizedProperties.add(p);
    this.addedProperty = null;
    return "success";
  }

  public void loadAddProperty() {
    // Gives the add-property form a fresh object to bind to before addMEXProperty or
    // addNormalizedProperty runs.
    this.addedProperty = new Property();
  }

  public List<Property> getNormalizedProperties() {
    return normalizedProperties;
  }

  public void setNormalizedProperties(List<Property> normalizedProperties) {
    this.normalizedProperties = normalizedProperties;
  }

  public List<String> getSelectedNormalizedProperties() {
    return selectedNormalizedProperties;
  }

  public void setSelectedNormalizedProperties(List<String> selectedNormalizedProperties) {
    this.selectedNormalizedProperties = selectedNormalizedProperties;
  }

  public List<String> getSelectedAttachments() {
    return selectedAttachments;
  }

  public void setSelectedAttachments(List<String> selectedAttachments) {
    this.selectedAttachments = selectedAttachments;
  }

  public String getNMContent(MessageExchange exchange, String message) throws NonLocalizedError {
    // message names the exchange message, such as "IN" or "OUT", and it must exist. The content is
    // forked and one copy is set back, so the same history entry can be displayed again. The
    // result starts with a newline.
    NormalizedMessage nm = exchange.getMessage(message);
    try {
      InputStreamForker forker = StringHelper.fork(nm.getContent());
      String result = "\n"
          + StringHelper.prettyPrintWithSource(new StreamSource(forker.getInputStreamOne()));
      nm.setContent(new StreamSource(forker.getInputStreamTwo()));
      return result;
    } catch (TransformerFactoryConfigurationError e) {
      throw new NonLocalizedError("Transformer factory configuration error",
          e.getLocalizedMessage(), e);
    } catch (IOException e) {
      throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);

    } catch (TransformerException e) {
      throw new NonLocalizedError("Transformer error", e.getLocalizedMessage(), e);
    } catch (MessagingException e) {
      throw new NonLocalizedError("Messaging error", e.getLocalizedMessage(), e);
    }
  }

  /**
   * Splitting the uri for display
   * 
   * @param uri a {@link #URI}
   * @return a {@link #String} madel name
   */
  public String splitPattern(URI uri) {
    // Returns the last '/'-separated segment of the URI, for example "a/b/in-out" gives "in-out".
    // A trailing slash is dropped by split, so "a/b/" gives "b".
    String[] splittedPattern = uri.toString().split("/");
    if (splittedPattern != null) {
      return splittedPattern[splittedPattern.length - 1];
    }
    return null;
  }

  public String getFaultContent(MessageExchange exchange) throws NonLocalizedError {
    // Same forked, non-consuming display as getNMContent, applied to the exchange fault, which
    // must be present.
    Fault fault = exchange.getFault();
    try {
      InputStreamForker forker = StringHelper.fork(fault.getContent());
      String result = "\n"
          + StringHelper.prettyPrintWithSource(new StreamSource(forker.getInputStreamOne()));
      fault.setContent(new StreamSource(forker.getInputStreamTwo()));
      return result;
    } catch (TransformerFactoryConfigurationError e) {
      throw new NonLocalizedError("Transformer factory configuration error",
          e.getLocalizedMessage(), e);
    } catch (IOException e) {
      throw new NonLocalizedError("IO exception error", e.getLocalizedMessage(), e);

    } catch (TransformerException e) {
      throw new NonLocalizedError("Transformer error", e.getLocalizedMessage(), e);
    } catch (MessagingException e) {
      throw new NonLocalizedError("Messaging error", e.getLocalizedMessage(), e);
    }
  }

  public String getMessageError(MessageExchange exchange) {
    // Only for exchanges whose error is set. The text starts with a newline, like the other
    // content getters.
    return "\n" + exchange.getError().getMessage();
  }

  public List<Property> getMEXProperties(MessageExchange exchange) {
    List<Property> properties = new ArrayList<Property>();
    // Every property name of the exchange becomes a Property whose value is the toString of its
    // value. A null value is shown as the text "null".
    Set set = exchange.getPropertyNames();
    for (Iterator it = set.iterator(); it.hasNext();) {
      String pName = (String) it.next();
      Property prop = new Property();
      prop.setName(pName);

      if (exchange.getProperty(pName) != null) {
        prop.setValue(exchange.getProperty(pName).toString());
      } else {
        prop.setValue("null");
      }
      properties.add(prop);
    }
    return properties;
  }

  public List<Property> getNMProperties(MessageExchange exchange, String message) {
    // Same listing as for exchange properties, applied to the named message, which must exist on
    // the exchange.
    NormalizedMessage nm = exchange.getMessage(message);
    List<Property> properties = new ArrayList<Property>();
    Set set = nm.getPropertyNames();
    for (Iterator it = set.iterator(); it.hasNext();) {
      String pName = (String) it.next();
      Property prop = new Property();
      prop.setName(pName);

      if (nm.getProperty(pName) != null) {
        prop.setValue(nm.getProperty(pName).toString());
      } else {
        prop.setValue("null");
      }
      properties.add(prop);
    }
    return properties;
  }

  public List<Property> getFaultNMProperties(MessageExchange exchange) {
    // Same listing applied to the fault, which must be present.
    NormalizedMessage nm = exchange.getFault();
    List<Property> properties = new ArrayList<Property>();
    Set set = nm.getPropertyNames();
    for (Iterator it = set.iterator(); it.hasNext();) {
      String pName = (String) it.next();
      Property prop = new Property();
      prop.setName(pName);

      if (nm.getProperty(pName) != null) {
        prop.setValue(nm.getProperty(pName).toString());
      } else {
        prop.setValue("null");
      }
      properties.add(prop);
    }
    return properties;
  }

  /**
   * Used by the view to decide whether to show a property table for a message.
   */
  public boolean notEmptyProperties(NormalizedMessage nm) {
    return !nm.getPropertyNames().isEmpty();
  }

  public boolean notEmptyProperties(MessageExchange exchange) {

    return !exchange.getPropertyNames().isEmpty();
  }

  public boolean notEmptyAttachments(NormalizedMessage nm) {

    return !nm.getAttachmentNames().isEmpty();
  }

  /**
   * Lists each attachment's DataHandler name, not its id. downloadAttachment matches the requested
   * name against these.
   */
  public List<String> getNMAttachments(MessageExchange exchange, String message) {
    NormalizedMessage nm = exchange.getMessage(message);
    List<String> attachments = new ArrayList<String>();
    Set set = nm.getAttachmentNames();
    for (Iterator it = set.iterator(); it.hasNext();) {
      String attachmentId = (String) it.next();
      attachments.add(nm.getAttachment(attachmentId).getName());
    }
    return attachments;
  }

  /**
   * Download attachments
   * 
   * @param request a {@link #HttpServletRequest}
   * @param message a {@link #String} message status
   * @param response a {@link #HttpServletResponse}
   * @throws NonLocalizedError
   * @throws LocalizedError
   */
  public void downloadAttachment(HttpServletRequest request, String message,
      HttpServletResponse response) throws NonLocalizedError, LocalizedError {
    String attachmentName = request.getParameter("attachmentName");
    String exchangeId = request.getParameter("exchangeId");
    List<MessageExchange> exchanges = businessInjector.getExchanges();

    // If several exchanges share the id, the last one found supplies the message. A missing
    // exchange or message ends in a LocalizedError.
    NormalizedMessage nm = null;
    for (MessageExchange ex : exchanges) {
      if (ex.getExchangeId().equals(exchangeId)) {
        nm = ex.getMessage(message);
      }
    }
    if (nm == null) {
      throw new LocalizedError("DOWNLOAD_ATTACHMENT_ERROR", " attachment for message id: "
          + exchangeId + " not found");
    }
    Set set = nm.getAttachmentNames();
    for (Iterator it = set.iterator(); it.hasNext();) {

      String attachmentId = (String) it.next();
      DataHandler handler = nm.getAttachment(attachmentId);
      // Every attachment whose handler name equals the requested name is written to the same
      // response, using that handler's content type.
      if (handler.getName().equals(attachmentName)) {
        response.setContentType(handler.getContentType());
        OutputStream out = null;
        InputStream in = null;

        try {
          out = response.getOutputStream();
          in = handler.getInputStream();
          // Rewinds the handler's stream to its mark so content read earlier is sent from the
          // start. A stream without mark support throws IOException, reported as a download error.
          in.reset();

          // Copies in chunks of up to 1024 bytes. For example, a 2500-byte attachment is written
          // as 1024, 1024 and 452 bytes before read returns -1.
          byte[] data = new byte[1024];
          int readedBytes = 0;

          do {
            readedBytes = in.read(data);
            if (readedBytes != -1) {
              out.write(data, 0, readedBytes);
              out.flush();
            }
          } while (readedBytes != -1);

        } catch (IOException e) {
          throw new NonLocalizedError("Download attachment error", e.getLocalizedMessage(), e);
        } finally {
          try {
            out.close();
            in.close();
          } catch (IOException e) {
            throw new NonLocalizedError("Download attachment error", e.getLocalizedMessage(), e);
          }
        }
      }
    }
  }

  /**
   * Download fault attachments
   * 
   * @param request a {@link #HttpServletRequest}
   * @param response a {@link #HttpServletResponse}
   * @throws NonLocalizedError
   * @throws LocalizedError
   */
  public void downloadFaultAttachment(HttpServletRequest request, HttpServletResponse response)
      throws NonLocalizedError, LocalizedError {
    // Same download as downloadAttachment, but the attachment is taken from the fault of the
    // matching exchange.
    String attachmentName = request.getParameter("attachmentName");
    String exchangeId = request.getParameter("exchangeId");

    List<MessageExchange> exchanges = businessInjector.getExchanges();
    NormalizedMessage nm = null;
    for (MessageExchange ex : exchanges) {
      if (ex.getExchangeId().equals(exchangeId)) {
        nm = ex.getFault();
      }
    }
    if (nm == null) {
      throw new LocalizedError("DOWNLOAD_ATTACHMENT_ERROR", " attachment for message id: "
          + exchangeId + " not found");
    }
    Set set = nm.getAttachmentNames();
    for (Iterator it = set.iterator(); it.hasNext();) {

      String attachmentId = (String) it.next();
      DataHandler handler = nm.getAttachment(attachmentId);
      if (handler.getName().equals(attachmentName)) {
        response.setContentType(handler.getContentType());
        OutputStream out = null;
        InputStream in = null;

        try {
          out = response.getOutputStream();
          in = handler.getInputStream();
          in.reset();

          byte[] data = new byte[1024];
          int readedBytes = 0;

          do {
            readedBytes = in.read(data);
            if (readedBytes != -1) {
              out.write(data, 0, readedBytes);
              out.flush();
            }
          } while (readedBytes != -1);

        } catch (IOException e) {
          throw new NonLocalizedError("Download attachment error", e.getLocalizedMessage(), e);
        } finally {
          try {
            out.close();
            in.close();
          } catch (IOException e) {
            throw new NonLocalizedError("Download attachment error", e.getLocalizedMessage(), e);
          }
        }
      }
    }
  }

  public List<String> getFaultNMAttachments(MessageExchange exchange) {
    // Lists the DataHandler names of the fault's attachments, which downloadFaultAttachment
    // matches against.
    NormalizedMessage nm = exchange.getFault();
    List<String> attachments = new ArrayList<String>();
    Set set = nm.getAttachmentNames();
    for (Iterator it = set.iterator(); it.hasNext();) {
      String attachmentId = (String) it.next();
      attachments.add(nm.getAttachment(attachmentId).getName());
    }
    return attachments;
  }

  public String getFreeMemory() {
    // Reports heap usage of the JVM running this web console, as the text of its MemoryUsage.
    MemoryMXBean memorybean = ManagementFactory.getMemoryMXBean();
    return memorybean.getHeapMemoryUsage().toString();
  }

  /**
   * Returns the same flag as isManually.
   */
  public boolean checkManually() {
	  return manually;
  }

public String getRmiServerName() {
	// Needs rmiServer to have been set by isDeclaredRMIComponent.
	return rmiServer.getHost();
}

}
