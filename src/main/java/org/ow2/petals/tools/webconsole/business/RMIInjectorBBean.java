package org.ow2.petals.tools.webconsole.business;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;
import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;

import org.ow2.opensuit.core.impl.multiparts.IFileUploadPart;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;
import org.ow2.petals.tools.webconsole.services.management.ManagementService;
import org.ow2.petals.tools.webconsole.services.management.ManagementServiceFactory;
import org.ow2.petals.tools.webconsole.services.rmiinjector.RmiInjectorService;
import org.ow2.petals.tools.webconsole.services.rmiinjector.RmiInjectorServiceFactory;
import org.ow2.petals.tools.webconsole.services.rmiinjector.model.Property;
import org.ow2.petals.tools.webconsole.to.ServerTO;
import org.ow2.petals.tools.webconsole.util.GeneralHelper;

/**
 * Business bean behind the RMI injector page. It sends exchanges through the RMI injector service,
 * keeps every exchange it sent, and manages the uploaded attachment files under the repository's
 * "attachements" folder.
 */
public class RMIInjectorBBean {
	
	private final static String RMI_COMPONENT_NAME = "petals-se-rmi";
	
	private RmiInjectorService service = null;
	/**
	 * Grows by one entry per send and is never trimmed here.
	 */
	private List<MessageExchange> exchanges;
	
	/**
	 * Build the RMIInjectorBBean
	 * @throws PetalsServiceException
	 */
	public RMIInjectorBBean() throws PetalsServiceException{
		this.service = (RmiInjectorService) RmiInjectorServiceFactory.getInstance().getService();
		exchanges = new ArrayList<MessageExchange>();
	}
	
	
	/**
	 * Method to send a message exchange
	 * @param attachments attachments for the message exchanges
	 *  
	 * @param mep MEP type
	 * @param rmiServer RMI server for the message exchange
	 * @param operation Operation of the message exchange
	 * @param timeout The timeout
	 * @param _interface the interface given to the message exchange
	 * @param service The service given to the message exchange
	 * @param endpoint the endpoint given the message exchange
	 * @param mEXProperties the properties of the MEX
	 * @param normalizedProperties properties of the normalized message
	 * @param content the content of the message
	 * @return the message exchange created
	 * @throws PetalsServiceException if anythings happen with the service
	 */
	public MessageExchange send(List<File> attachments,String mep, ServerTO rmiServer, QName operation, Long timeout, QName _interface,QName service,String endpoint,List<Property> mEXProperties,List<Property> normalizedProperties,String content) throws PetalsServiceException{
		Map<String,String> connexionPropertiesMap = createConnexionPropertiesMap(rmiServer);
		MessageExchange exchange = this.service.injectMessage(connexionPropertiesMap, _interface, normalizedProperties, service, endpoint, operation, mep, mEXProperties, content, attachments, timeout);
		// setExchanges may have stored null, so the list is recreated before the new exchange is
		// added.
		if(this.exchanges == null){
			this.exchanges = new ArrayList<MessageExchange>();
		}
		
		this.exchanges.add(exchange);	
		
		// Runs after the exchange is recorded, so if storing fails the exception propagates but
		// the exchange stays in the list.
		storeAllReceivedAttachments(exchange);
		
		return exchange;
	}
	
	/**
	 * A method to get the new attachments received and to store it
	 * on the server of the web console
	 * @param exchange the message exchange that may contains new attachments
	 * @throws PetalsServiceException if there is a problem when the attachments are stored
	 */
	private void storeAllReceivedAttachments(MessageExchange exchange) throws PetalsServiceException{
		NormalizedMessage nm = null;
		
		// The OUT message is preferred. The fault is only looked at when there is no OUT message.
		if(exchange.getMessage("OUT") != null){
			nm = exchange.getMessage("OUT");
		}else{
			nm = exchange.getFault();
		}
		// A null message means nothing came back, so there are no attachments to handle.
		if(nm != null){
			Set set = nm.getAttachmentNames();
			Iterator it = set.iterator(); 
			File repoAttachment = null;
			try{
				repoAttachment = new File(GeneralHelper.getRepositoryPath() + "/attachements");
			}catch(IOException e){
				throw new PetalsServiceException("Impossible to create tempory repository attachment");
			}
			
			while(it.hasNext()){
				String attachmentId = (String)it.next();
				DataHandler handler = nm.getAttachment(attachmentId);
				File attachment = new File(repoAttachment.getPath() + "/" + handler.getName());
				try{
					// The canonical path check keeps a returned name such as "../x" from resolving
					// outside the attachments folder.
					if(!isInDirectory(repoAttachment, attachment)){
						throw new PetalsServiceException("Impossible to store the returned attachment: "+handler.getName());
					}
				}catch(IOException e){
					throw new PetalsServiceException("Impossible to store the returned attachment: "+handler.getName());
				}
				if(!attachment.exists()){
					try(InputStream in = handler.getInputStream(); OutputStream out = new FileOutputStream(attachment)){
						in.transferTo(out);
					}catch(IOException e){
						throw new PetalsServiceException("Impossible to store the returned attachment: "+handler.getName());
					}
				}
			}
		}
	}
		
	/**
	 * This method creates the connection properties Map
	 * @param rmiServer The {@link ServerTO} containing the connection properties
	 * @return The properties Map to send to the RMI injector component
	 */
	private Map<String,String> createConnexionPropertiesMap(ServerTO rmiServer) {
		// A null server gives a null map, which is passed to injectMessage as it is.
		if(rmiServer != null){
			Map<String,String> connexionPropertiesMap = new HashMap<String,String>();
			connexionPropertiesMap.put("rmiPort",String.valueOf(rmiServer.getRmiPort()));
			connexionPropertiesMap.put("rmiIP",rmiServer.getHost());
			connexionPropertiesMap.put("rmiContext",rmiServer.getRmiContext());
			// The same acceptTimeout value is sent for every server.
			connexionPropertiesMap.put("acceptTimeout", "60000");
			
			return connexionPropertiesMap;
		}
		
		return null;
	}
	
	/**
	 * Method to store the attachements to send to another petals server
	 * @param file the file to store on the repository of the web-console server.
	 * @param request the http servlet request
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public File storeAttachement(IFileUploadPart file, HttpServletRequest request) throws IOException, URISyntaxException {
		File repo = GeneralHelper.getRepositoryFile(request);
		
		// The repository path is built as a URI, so a path that is not valid in a URI fails with
		// URISyntaxException.
		File repoAttachement = new File(new URI(repo.toURI() + "/attachements"));
		
		// mkdir only creates the last level, so the repository folder itself must already exist.
		if(!repoAttachement.exists()){
			repoAttachement.mkdir();
		}
		
		// The uploaded file name is put into the URI unchanged, so a name with characters not
		// allowed in a URI throws URISyntaxException.
		File attachement = new File(new URI(repoAttachement.toURI() + "/" + file.getFileName()));
		
		// The check comes before createNewFile, so no file is created outside the folder.
		if(!isInDirectory(repoAttachement, attachement)){
			throw new IOException("Invalid attachment name: " + file.getFileName());
		}
		
		// An existing file with the same name is not refused: the stream below overwrites its
		// content.
		if(!attachement.exists()){
			attachement.createNewFile();
		}
		
		OutputStream out = null; 
		InputStream in = null;
		
		
		try{
			
			out = new FileOutputStream(attachement);
			in = file.getFileInputStream();
			// Copies in 1024-byte chunks until read returns -1, flushing after each chunk.
			byte[] data = new byte[1024];
			int readedBytes = -1;
			
			do{
				readedBytes = in.read(data);
	
				if(readedBytes != -1){
					out.write(data,0,readedBytes);
					out.flush();
				}
				
			}while(readedBytes != -1);
		}finally{
			if(out != null){
				out.close();
			}
			if(in != null){
				in.close();
			}
		}
		
		return attachement;
	}
	

	/**
	 * Checks that a file is located inside the given directory
	 * @param directory the parent directory
	 * @param file the file to check
	 * @return true if the file is inside the directory
	 * @throws IOException if the canonical paths cannot be resolved
	 */
	private static boolean isInDirectory(File directory, File file) throws IOException {
		// The trailing separator matters. Without it, "/repo/attachementsX/f" would pass a prefix
		// test against "/repo/attachements".
		String directoryPath = directory.getCanonicalPath();
		if(!directoryPath.endsWith(File.separator)){
			directoryPath = directoryPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(directoryPath);
	}

	public List<MessageExchange> getExchanges() {
		return exchanges;
	}

	public void setExchanges(List<MessageExchange> exchanges) {
		this.exchanges = exchanges;
	}
	
	
	/**
	 * Method to check that the remote server (rmiServer) has the RMI Component Started
	 * @param rmiServer The server to check
	 * @return True if the RMI Component is started, false else
	 * @throws NumberFormatException If JMX ports is not a number
	 * @throws PetalsServiceException If a Petals problem occurs
	 */
	public boolean checkRMIComponentAvailable(ServerTO rmiServer) throws NumberFormatException, PetalsServiceException{
        // A JMX port that is not numeric throws NumberFormatException before any connection is
        // attempted.
        ManagementService service = ManagementServiceFactory.getInstance().getService(rmiServer.getHost(), Integer.parseInt(rmiServer.getJmxPort()), rmiServer.getJmxLogin(), rmiServer.getJmxPassword());
		if(service != null){
	        String componentStatus = service.getComponentState(RMI_COMPONENT_NAME);
	        // Only the exact state "Started" counts as available. Any other state or null gives
	        // false.
	        if(componentStatus != null && componentStatus.equals("Started")){
				return true;
			}
		}
		return false;
		
	}
	
	
	/**
	 * Remove the delected attachments from the server's file system
	 * @param deletedAttachments A list of deleted attachments
	 * @param request The servlet request
	 * @throws IOException if any IO problem occurs
	 * @throws URISyntaxException if any URISyntax problem
	 */
	public void removeAttachments(List<String> deletedAttachments, HttpServletRequest request) throws IOException, URISyntaxException {
		File repo = GeneralHelper.getRepositoryFile(request);
		
		File repoAttachement = new File(new URI(repo.toURI() + "/attachements"));
		
		if(repoAttachement.exists()){
			File[] attachs = repoAttachement.listFiles();
			// Files are matched by plain file name. Names in the list with no matching file are
			// ignored.
			for(File file:attachs){
				if(deletedAttachments.contains(file.getName())){
					file.delete();
				}
			}
		}
	}
	
}
