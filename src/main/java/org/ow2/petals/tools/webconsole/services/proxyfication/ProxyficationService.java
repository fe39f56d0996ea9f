package org.ow2.petals.tools.webconsole.services.proxyfication;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.ow2.easywsdl.wsdl.api.WSDLException;
import org.ow2.petals.tools.webconsole.services.PetalsService;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;

/**
 * COMPONENTNAME is written as the component name of every SU in the generated SA. RESTMODE and
 * SOAPMODE are the soap:mode values that tell the REST consume SU and the SOAP provide SU apart
 * when their zips and SU names are chosen.
 */
public interface ProxyficationService extends PetalsService {
	public final String COMPONENTNAME = "petals-bc-soap", RESTMODE = "REST", SOAPMODE = "SOAP";
	/**
	 *  This method generate the Service Unit and Service Assembly
	 * for a SOAP component. The SUs generated are the following:
	 * Provide SU declared provider in the JBI.XML. And for each required bindings,
	 * a Consume SU is added.
	 * @param soapRequired SOAP service required
	 * @param restRequired REST service required
	 * @param serviceName as QName
	 * @param soapAddr Address to provide required SU
	 * @param endpointNameProvider name of the provide SU and of its zip
	 * @param wsdlVersionProvider
	 * @param interfaceNameProvider
	 * @param interfaceNameNsUrlProvider
	 * @param timeoutProvider
	 * @param addrSUProvide
	 * @param namespaceProvider
	 * @param soapConsumeURI
	 * @param restConsumeURI
	 * @param restNSPrefix
	 * @param restNSURI
	 * @param restRMPrefixResponse
	 * @param wsdlFile
	 * @param proxyName
	 * @param repository
	 * @param restConsumeSUName
	 * @param soapConsumeSUName
	 * @param existingWSDL 
	 * @return the created SA
	 * @throws PetalsServiceException
	 */
	 File addProxy(boolean soapRequired, boolean restRequired,
			String serviceName, String soapAddr, String endpointNameProvider,
			String wsdlVersionProvider, String interfaceNameProvider,
			String interfaceNameNsUrlProvider, String timeoutProvider,
			String addrSUProvide, String namespaceProvider,
			String soapConsumeURI, String restConsumeURI,
			String restNSPrefix, String restNSURI,
			String restRMPrefixResponse, File wsdlFile, String proxyName,
			File repository, String restConsumeSUName,
			String soapConsumeSUName, File existingWSDL) throws PetalsServiceException;

	/**
	 * Reads wsdlFile, sets the address of every endpoint of every service to addrSUProvide, and
	 * writes the result into wsdlProvide, creating it when absent. The returned file is
	 * wsdlProvide itself.
	 */
	File modifySoapAddressWSDL(File wsdlFile, File repository,
			File wsdlProvide, String addrSUProvide) throws IOException,
			WSDLException, URISyntaxException;

}
