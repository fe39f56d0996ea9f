package org.ow2.petals.tools.webconsole.business;

import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.ow2.petals.tools.webconsole.services.management.ManagementService;
import org.ow2.petals.tools.webconsole.services.management.ManagementServiceFactory;
import org.ow2.petals.tools.webconsole.util.StringHelper;
import org.w3c.dom.Document;

/**
 * A class containing utilites method to get informations about a distant server.
 *
 */
public class ServerBBean {

	/**
	 * A method to load the wsdl endpoint of a service available on server.
	 * @param serviceName The name of service
	 * @param endpointName The name of the endpoint
	 * @param hostname The name of the hostname
	 * @param jmxJNDIPort The jmx port
	 * @param jmxLogin The login to access the jmx agent
	 * @param jmxPassword The password to access the jmx agent
	 * @return a string containing the wsdl endpoint
	 * @throws PetalsServiceException
	 */
	public String loadWsdlEndpoint(String serviceName, String endpointName, String hostname, Integer jmxJNDIPort, String jmxLogin, String jmxPassword) throws PetalsServiceException {
		
		// Stays empty when the server returns no document for the service and endpoint.
		String result = "";
		
		// A management service is obtained with the given connection parameters on every call.
		ManagementService service = ManagementServiceFactory.getInstance().getService(hostname, jmxJNDIPort, jmxLogin, jmxPassword);

		
		Document document = service.getDocument(serviceName, endpointName);
		
		if(document != null){
			result = StringHelper.prettyPrint(document);
		}
		return result;
	}
	
	
	
}
