/*
 * Builds a deployable service assembly zip for a SOAP proxy. addProxy collects up to three SU
 * beans: a provide SU, a SOAP consume SU and a REST consume SU. It writes each bean's descriptor
 * to one shared jbi.xml in the repository and zips it under a name picked from its soap:mode or
 * soap:address element. It then writes the SA descriptor to that same path and zips it with the SU
 * zips. Because every step reuses that jbi.xml path, SUs are processed one at a time and the file
 * is deleted after each zip. zipFileInRepository builds every zip path and keeps it inside the
 * repository.
 */
package org.ow2.petals.tools.webconsole.services.proxyfication;

import com.ebmwebsourcing.commons.jbi.sugenerator.beans.SaBean;
import com.ebmwebsourcing.commons.jbi.sugenerator.beans.SuBean;
import com.ebmwebsourcing.commons.jbi.sugenerator.beans.SuBeanForSa;
import com.ebmwebsourcing.commons.jbi.sugenerator.beans.XmlElement;
import com.ebmwebsourcing.commons.jbi.sugenerator.utils.JbiXmlGenerator;
import com.ebmwebsourcing.commons.jbi.sugenerator.utils.JbiZipper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.ow2.easywsdl.wsdl.WSDLFactory;
import org.ow2.easywsdl.wsdl.api.Description;
import org.ow2.easywsdl.wsdl.api.Endpoint;
import org.ow2.easywsdl.wsdl.api.Service;
import org.ow2.easywsdl.wsdl.api.WSDLException;
import org.ow2.easywsdl.wsdl.api.WSDLReader;
import org.ow2.easywsdl.wsdl.api.WSDLWriter;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.ow2.petals.tools.webconsole.services.utils.SuGenerator;
import org.ow2.petals.tools.webconsole.util.FilePermissionHelper;
import org.ow2.petals.tools.webconsole.util.GeneralHelper;
import org.ow2.petals.tools.webconsole.util.StringHelper;

/**
 * The class ProxyficationServiceImpl generates the SUs and the SA of a SOAP proxy.
 *
 */
public class ProxyficationServiceImpl implements ProxyficationService{

    public File addProxy(boolean soap, boolean rest, String serviceName,
	    String soapAddr, String endpointNameProvider,
	    String wsdlVersionProvider, String interfaceNameProvider,
	    String interfaceNameNsUrlProvider, String timeoutProvider,
	    String addrSUProvide, String namespaceProvider,
	    String soapConsumeURI, String restConsumeURI, String restNSPrefix,
	    String restNSURI, String restRMPrefixResponse, File wsdlFile, String proxyName,
	    File repository, String restConsumeSUName, String soapConsumeSUName, File wsdlForSOAPSU) throws PetalsServiceException {

	// The order of adding sets the order of SU zips and SU entries in the SA: provide, then SOAP
	// consume, then REST consume.
	List<SuBean> suBeans = new ArrayList<SuBean>();
	// The repository must exist before anything is written, since it receives every SU and SA zip,
	// the temporary jbi.xml and the rewritten WSDL.
	if(!repository.exists()) repository.mkdir();
	//Set permission to the new file
	try {
	    FilePermissionHelper.setRights(repository, new int[]{7, 7, 7}, false);
	} catch (IOException e) {
	    throw new PetalsServiceException(e);
	}
	// The provide SU is built only when addrSUProvide is non-empty. endpointNameProvider later
	// becomes its zip name and its SU name in the SA.
	if(!StringHelper.isNullOrEmpty(addrSUProvide)) {
	    suBeans.add(createSOAPProvideSU(serviceName, soapAddr, endpointNameProvider, wsdlVersionProvider, interfaceNameProvider, interfaceNameNsUrlProvider, timeoutProvider, addrSUProvide, namespaceProvider, wsdlFile,repository,wsdlForSOAPSU));
	}
	if(soap) {
	    suBeans.add(createSOAPConsumeSU(serviceName, soapConsumeURI, interfaceNameProvider, interfaceNameNsUrlProvider, addrSUProvide, timeoutProvider));
	}
	if(rest) {
	    suBeans.add(createRestConsumeSU(serviceName, restConsumeURI, restNSPrefix, restNSURI, restRMPrefixResponse, interfaceNameProvider, interfaceNameNsUrlProvider, soapConsumeURI, timeoutProvider, addrSUProvide));
	}
	SaBean saBean = new SaBean();
	saBean.setSaName(proxyName);
	saBean.setDescription("SA generated for the "+proxyName);
	List<SuBeanForSa> sus = new ArrayList<SuBeanForSa>();
	List<File> suZipFiles = new ArrayList<File>();
	File saZipFile = null;
	for(SuBean suBean:suBeans) {
	    String jbiXmlForSu = JbiXmlGenerator.getInstance().generateJbiXmlFileForSu(suBean);
	    File jbiSu = null;
	    try {
		// Every SU reuses this same jbi.xml path. It is overwritten here and deleted at the end of
		// the iteration, so each zip carries only its own descriptor.
		jbiSu = new File(repository.getCanonicalPath()+"/jbi.xml");
	    } catch (IOException e) {
		throw new PetalsServiceException(e);
	    }
	    File suFile = null;
	    // Write Content to the jbi
	    try {
		try (FileWriter writer = new FileWriter(jbiSu)) {
		    writer.write(jbiXmlForSu);
		}
		// Create zip
		List<File> rootFiles = new ArrayList<File>();
		JbiZipper jbiZipper = JbiZipper.getInstance();
		try {
		    // Adding the jbi.xml
		    rootFiles.add(jbiSu);
		    // Checking for having other files
		    for(XmlElement specificElement:suBean.specificElements) {
			if(specificElement.getName().equals("soap:mode") && specificElement.getValue().equals(RESTMODE)) {
			    suFile = zipFileInRepository(repository, restConsumeSUName);
			}
			else if(specificElement.getName().equals("soap:address") && specificElement.getValue().equals(soapConsumeURI)) {
			    suFile = zipFileInRepository(repository, soapConsumeSUName);
			}
			else if(specificElement.getName().equals("soap:mode") && specificElement.getValue().equals(SOAPMODE)) {
			    // WSDL used for BC
			    rootFiles.add(wsdlForSOAPSU);
			    suFile = zipFileInRepository(repository, endpointNameProvider);
			}
		    }
		    // Each SU zip is kept so the SA zip can bundle it after the loop.
		    suZipFiles.add(jbiZipper.createSuZipFile(suFile, rootFiles));
		} catch (FileNotFoundException e) {
		    throw new PetalsServiceException("FilenotFoundException in suFile initialization",e);
		}
	    } catch (IOException e) {
		throw new PetalsServiceException("IOException occured when "+jbiSu.getName()+" was wrote", e);
	    }
	    // Fill all the required elements for the sa
	    SuBeanForSa suBeanForSa = new SuBeanForSa(suBean);
	    // The SA refers to each SU by its zip file name, so this must be the file chosen in the
	    // loop above.
	    suBeanForSa.setZipArtifact(suFile.getName());
	    // The SU name uses the same tests as the zip name, so the two match. For example, a REST
	    // consume SU is named restConsumeSUName and packed as restConsumeSUName.zip.
	    for(XmlElement specificElement:suBean.specificElements) {
		if(specificElement.getName().equals("soap:mode") && specificElement.getValue().equals(RESTMODE)) {
		    suBeanForSa.setSuName(restConsumeSUName);
		}
		else if(specificElement.getName().equals("soap:address") && specificElement.getValue().equals(soapConsumeURI)) {
		    suBeanForSa.setSuName(soapConsumeSUName);
		}
		else if(specificElement.getName().equals("soap:mode") && specificElement.getValue().equals(SOAPMODE)) {
		    suBeanForSa.setSuName(endpointNameProvider);
		}
	    }
	    // Every SU, provide or consume, targets the same SOAP binding component.
	    suBeanForSa.setComponentName(COMPONENTNAME);
	    sus.add(suBeanForSa);
	    // The descriptor is removed so the next SU, or the SA below, starts from a fresh file at
	    // the same path.
	    jbiSu.delete();
	    // End for
	}
	saBean.setSus(sus);

	// Generate SA
	// =====================================================================
	String jbiXmlForSa = JbiXmlGenerator.getInstance().generateJbiXmlFileForSa(saBean);
	File jbiSa = null;
	try {
	    // The SA descriptor reuses the jbi.xml path, which is free again because each SU iteration
	    // deleted its copy.
	    jbiSa = new File(repository.getCanonicalPath()+"/jbi.xml");
	} catch (IOException e) {
	    throw new PetalsServiceException(e);
	}
	// Write Content to the jbi
	try {
	    try (FileWriter writer = new FileWriter(jbiSa)) {
		writer.write(jbiXmlForSa);
	    }
	    // Create zip
	    JbiZipper jbiZipper = JbiZipper.getInstance();
	    File saFile = zipFileInRepository(repository, proxyName);
	    saZipFile = jbiZipper.createSaZipFile(saFile, suZipFiles, jbiSa);
	} catch (IOException e) {
	    throw new PetalsServiceException("IOException occured when "+jbiSa.getName()+" was wrote", e);
	}
	// The SA descriptor is removed once zipped. The returned zip lies at repository/proxyName.zip.
	jbiSa.delete();
	return saZipFile;
    }
    /**
     * Builds the zip file for the given name inside the repository.
     * @param repository the repository directory
     * @param name the name of the zip, without extension
     * @return the zip file
     * @throws IOException if the file is not located inside the repository
     */
    private static File zipFileInRepository(File repository, String name) throws IOException {
	// Canonical paths resolve ".." and symbolic links, so the check compares real locations. For
	// example, repository /data/repo and name "../other" give /data/other.zip. That path does not
	// start with /data/repo/, so it is rejected.
	String basePath = repository.getCanonicalPath();
	File file = new File(basePath+"/"+name+".zip");
	String filePath = file.getCanonicalPath();
	// A trailing separator is added so that a sibling such as /data/repo2/x.zip does not pass as
	// inside /data/repo. A base that already ends with a separator, such as "/", is left as is.
	String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	if(!filePath.startsWith(prefix)) {
	    throw new IOException("File name is outside the repository: "+name);
	}
	return file;
    }
    /**
     * Method to generate a Consume for Rest SU
     * @param serviceName should be provided with QName formate
     * @param restConsumeURI 
     * @param interfaceNameProvider 
     * @param interfaceNameNsUrlProvider
     * @return
     */
    private SuBean createRestConsumeSU(String serviceName, String restConsumeURI, String restNSPrefix, String restNSURI, String restRMPrefixResponse, String interfaceNameProvider, String interfaceNameNsUrlProvider, String consumeURI, String timeout, String addrSUProvide) {
	ArrayList<XmlElement> componentElementsConsumer = new ArrayList<XmlElement>();
	String localName = serviceName.substring(serviceName.indexOf("}")+1, serviceName.length());
	XmlElement element = new XmlElement();
	element.setName("soap:address");
	element.setValue(restConsumeURI);
	componentElementsConsumer.add(element );
	element = new XmlElement();
	element.setName("soap:mode");
	element.setValue(RESTMODE);
	componentElementsConsumer.add(element );
	// The three REST options are optional. A null value omits the element, while an empty string
	// is still written.
	if (restNSPrefix != null) {
	    element = new XmlElement();
	    element.setName("soap:rest-add-namespace-prefix");
	    element.setValue(restNSPrefix); 
	    componentElementsConsumer.add(element );	
	}
	if (restNSURI != null) {
	    element = new XmlElement();
	    element.setName("soap:rest-add-namespace-uri");
	    element.setValue(restNSURI); 
	    componentElementsConsumer.add(element );
	}
	if (restRMPrefixResponse != null) {
	    element = new XmlElement();
	    element.setName("soap:rest-remove-prefix-on-response");
	    element.setValue(restRMPrefixResponse); 
	    componentElementsConsumer.add(element );
	}
	// consumeURI here is the soapConsumeURI passed by addProxy. restConsumeURI is used only as the
	// soap:address element.
	return SuGenerator.createSuBeanConsume(interfaceNameProvider, 
		interfaceNameNsUrlProvider, localName, 
		interfaceNameNsUrlProvider, 
		addrSUProvide, "whatever",
		consumeURI, consumeURI, consumeURI, "ns", "operation", timeout, 
		componentElementsConsumer);
    }
    /**
     * Method to generate a Consume SU.
     * @param serviceName should be provided in the QName format
     * @param consumeURI of the Consume required
     * @param interfaceNameProvider of the Provide SU
     * @param interfaceNameNsUrlProvider of the Provide SU
     * @param addrSUProvide of the Provide SU
     * @return
     */
    private SuBean createSOAPConsumeSU(String serviceName, String consumeURI, String interfaceNameProvider, String interfaceNameNsUrlProvider,String addrSUProvide,String timeout) {
	ArrayList<XmlElement> componentElementsConsumer = new ArrayList<XmlElement>();
	String localName = serviceName.substring(serviceName.indexOf("}")+1, serviceName.length());
	XmlElement element = new XmlElement();
	element.setName("soap:address");
	// This soap:address equals consumeURI, which is the test addProxy uses to name this SU
	// soapConsumeSUName.
	element.setValue(consumeURI);
	componentElementsConsumer.add(element);
	return SuGenerator.createSuBeanConsume(interfaceNameProvider, 
		interfaceNameNsUrlProvider, localName, 
		interfaceNameNsUrlProvider, 
		addrSUProvide, "whatever",
		consumeURI,consumeURI, consumeURI, "ns", "operation", timeout, componentElementsConsumer );
    }
    /**
     * Method to generate a provide SU
     * @param serviceName should be formated in the QName format
     * @param soapAddr
     * @param endpointNameProvider
     * @param wsdlVersionProvider
     * @param interfaceNameProvider
     * @param interfaceNameNsUrlProvider
     * @param timeoutProvider
     * @param addrSUProvide
     * @param namespaceProvider
     * @param repository 
     * @return
     * @throws PetalsServiceException 
     */
    private SuBean createSOAPProvideSU(String serviceName, String soapAddr,
	    String endpointNameProvider, String wsdlVersionProvider,
	    String interfaceNameProvider, String interfaceNameNsUrlProvider,
	    String timeoutProvider, String addrSUProvide,
	    String namespaceProvider, File wsdlFile,File repository, File wsdlForSOAPSU) throws PetalsServiceException {
	ArrayList<XmlElement> componentElementsProvider = new ArrayList<XmlElement>();
	String localName = serviceName.substring(serviceName.indexOf("}")+1, serviceName.length());

	// Only the address and the SOAP version vary; add-root, chunked-mode and cleanup-transport are
	// fixed. The soap:mode SOAP element added last is what addProxy uses to recognise the provide
	// SU.
	XmlElement element = new XmlElement();
	element.setName("soap:address");
	element.setValue(soapAddr);
	componentElementsProvider.add(element );
	element = new XmlElement();
	element.setName("soap:soap-version");
	element.setValue(wsdlVersionProvider);
	componentElementsProvider.add(element );
	element = new XmlElement();
	element.setName("soap:add-root");
	element.setValue("false");
	componentElementsProvider.add(element);
	element = new XmlElement();
	element.setName("soap:chunked-mode");
	element.setValue("false");
	componentElementsProvider.add(element);
	element = new XmlElement();
	element.setName("soap:cleanup-transport");
	element.setValue("true");
	componentElementsProvider.add(element);
	element = new XmlElement();
	element.setName("soap:mode");
	element.setValue(SOAPMODE);
	componentElementsProvider.add(element );
	
	// An IOException while rewriting the WSDL fails the SU, as the other WSDL errors do.
	try {
	    //Allow to modify the WSDL in order to set the address
	    wsdlForSOAPSU = modifySoapAddressWSDL(wsdlFile, repository, wsdlForSOAPSU, addrSUProvide);
	} catch(IOException e) {
	    // Every failure while writing the WSDL copy becomes a PetalsServiceException, so addProxy
	    // stops before any zip is made.
	    throw new PetalsServiceException("Error occured durring the creation of the new wsdl for the provide: "+e.getMessage(), e);
	} catch (WSDLException e) {
	    throw new PetalsServiceException(e);
	} catch (URISyntaxException e) {
	    throw new PetalsServiceException(e);
	}
    
	// Only the WSDL's file name is passed, matching its place at the root of the SU zip.
	return SuGenerator.createSuBeanProvide(interfaceNameProvider,
		interfaceNameNsUrlProvider, localName,
		interfaceNameNsUrlProvider, 
		addrSUProvide, "whatever",
		interfaceNameProvider,
		interfaceNameProvider,
		interfaceNameProvider,
		namespaceProvider, "operation", timeoutProvider, componentElementsProvider, wsdlForSOAPSU.getName());
    }
    public File modifySoapAddressWSDL(File wsdlFile, File repository, File wsdlForSOAPSU, String addrSUProvide)
	    throws IOException, WSDLException, URISyntaxException {
	// The target file is created if absent so its rights can be set before it is written.
	if(!wsdlForSOAPSU.exists())
	    wsdlForSOAPSU.createNewFile();
	FilePermissionHelper.setRights(wsdlForSOAPSU, new int[]{7, 7, 7}, false);
	WSDLReader wsdlReader = WSDLFactory.newInstance().newWSDLReader();
	// The WSDL is read from wsdlFile and written only to wsdlForSOAPSU, so wsdlFile itself is not
	// changed here.
	Description description = wsdlReader.read(wsdlFile.toURI().toURL());
	List<Service> services = description.getServices();
	// Every endpoint of every service gets addrSUProvide, whatever its address was. A WSDL without
	// services is written back with no change.
	for(Service service:services) {
	    List<Endpoint> endpoints = service.getEndpoints();
	    for(Endpoint endpoint:endpoints) {
		// Modify Adress
		endpoint.setAddress(addrSUProvide);
	    }
	}
	// Write file
	WSDLWriter wsdlWriter = WSDLFactory.newInstance().newWSDLWriter();
	// The changed description is serialised into wsdlForSOAPSU, replacing any earlier content, and
	// that same File is returned.
	GeneralHelper.writeXmlFile(wsdlWriter.getDocument(description),wsdlForSOAPSU);
	return wsdlForSOAPSU;
    }
}
