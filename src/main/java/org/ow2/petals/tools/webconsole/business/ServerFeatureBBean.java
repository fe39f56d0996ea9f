package org.ow2.petals.tools.webconsole.business;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.ow2.petals.tools.webconsole.util.ConfigHelper;
import org.ow2.petals.tools.webconsole.util.PetalsConsoleException;
import org.ow2.petals.tools.webconsole.xmlbeans.Server;
import org.xml.sax.SAXException;

/**
 *
 * This business bean is used for server features that are not related to Petals. 
 *
 */
public class ServerFeatureBBean {
	
	/**
	 * Used to tell adding a server from modifying one.
	 */
	public static final String ACTION_TYPE_MODIFY = "modify";
	public static final String ACTION_TYPE_ADD = "add";
	
	public static final String INSTANCE_FILE_NAME = "webconsole.xml";
	public static final String SCHEMA_FILE_NAME = "webconsole.xsd";
	
	
	/**
	 * Loaded once in the constructor. Each add, modify or delete then rewrites the whole file from
	 * this list.
	 */
	private List<Server> configuredServers = null;
	
	
	/**
	 * Default contructor, the configuredServers list is populated.
	 * @throws PetalsConsoleException 
	 */
	public ServerFeatureBBean() throws PetalsConsoleException {
		populateServerList();
	}
	
	/**
	 * A private method to initialize the list of server contains in the configuration file.
	 * @return a list of Server object initialise with parameters contains in the configuration 
	 * file (webconsole.xml)
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws URISyntaxException
	 * @throws PetalsConsoleException
	 */
	private List<Server> initializeConfiguredServers() throws MalformedURLException, IOException, SAXException, ParserConfigurationException, FactoryConfigurationError, URISyntaxException, PetalsConsoleException{
		// webconsole.xml is looked up on the classpath and turned into a File, so it must be a
		// plain file on disk rather than an entry inside an archive.
		File file = new File(ServerFeatureBBean.class.getClassLoader().getResource(INSTANCE_FILE_NAME).toURI());
		if(file != null){		
			return ConfigHelper.readConfiguration(file);
		}
		throw new PetalsConsoleException("webconsole.xml file not found");
	}
	
	
	/**
	 * A method to modify a server in the configuration file (webconsole.xml)
	 * @param host The host of the modified server
	 * @param port The jmx port for the modified server
	 * @param login The login for the modified server
	 * @param password The password for the modified server
	 * @param modifiedHost  The old hostname (used to get back the modifid server).
	 * @throws PetalsConsoleException
	 */
	public void modifyServer(String host, String port, String login, String password, String modifiedHost) throws PetalsConsoleException{
		// Servers are matched by host only. Every entry with the old host is changed, not just the
		// first one.
		for(Server server:configuredServers){
			if(server.getHost().equals(modifiedHost)){
				server.setHost(host);
				server.setJmxPort(port);
				server.setJmxPassword(password);
				server.setJmxLogin(login);
			}
		}
		// The file is rewritten even when no server matched.
		try {
			File file = new File(ServerFeatureBBean.class.getClassLoader().getResource(INSTANCE_FILE_NAME).toURI());
			File schema = new File(ServerFeatureBBean.class.getClassLoader().getResource(SCHEMA_FILE_NAME).toURI());
			
			ConfigHelper.writeConfiguration(file, schema , configuredServers);
		} catch (URISyntaxException e) {
			throw new PetalsConsoleException(e);
		} catch (ParserConfigurationException e) {
			throw new PetalsConsoleException(e);
		} catch (IOException e) {
			throw new PetalsConsoleException(e);
		}
	}
	
	/**
	 * A method to add a server into the configuration file.
	 * @param host The host for the added server
	 * @param port The jmx port for the added server
	 * @param login The login to access  the added server
	 * @param password The password to access the added server
	 * @throws PetalsConsoleException
	 */
	public void addServer(String host, String port, String login, String password) throws PetalsConsoleException{
		
		// A duplicate means host, port, login and password are all equal. The same host with a
		// different port or login is accepted.
		for(Server s:configuredServers){
			if(s.getHost().equals(host) && s.getJmxPort().equals(port) && s.getJmxPassword().equals(password) && s.getJmxLogin().equals(login)){
				throw new PetalsConsoleException("Server configuration already exist in the " + INSTANCE_FILE_NAME);
			}
		}
	
		
		Server server = new Server();
		server.setHost(host);
		server.setJmxPort(port);
		server.setJmxPassword(password);
		server.setJmxLogin(login);
		
		// The server is added in memory before the write, so if the write fails the list still
		// holds it.
		configuredServers.add(server);
		
		try {
			File file = new File(ServerFeatureBBean.class.getClassLoader().getResource(INSTANCE_FILE_NAME).toURI());
			File schema = new File(ServerFeatureBBean.class.getClassLoader().getResource(SCHEMA_FILE_NAME).toURI());
			
			ConfigHelper.writeConfiguration(file, schema , configuredServers);
		} catch (URISyntaxException e) {
			throw new PetalsConsoleException(e);
		} catch (ParserConfigurationException e) {
			throw new PetalsConsoleException(e);
		} catch (IOException e) {
			throw new PetalsConsoleException(e);
		}
	}


	public List<Server> getConfiguredServers() {
		return configuredServers;
	}


	public void setConfiguredServers(List<Server> configuredServers) {
		this.configuredServers = configuredServers;
	}
	
	
	/**
	 * A method to populate the list of configred servers
	 * @throws PetalsConsoleException if any problem to retrieve the list of configred serveur.
	 */
	private void populateServerList()throws PetalsConsoleException{
		try {
			configuredServers = initializeConfiguredServers();
		} catch (MalformedURLException e1) {
			throw new PetalsConsoleException(e1);
		} catch (IOException e) {
			throw new PetalsConsoleException(e);
		} catch (SAXException e) {
			throw new PetalsConsoleException(e);
		} catch (ParserConfigurationException e) {
			throw new PetalsConsoleException(e);
		} catch (FactoryConfigurationError e) {
			throw new PetalsConsoleException(e);
		} catch (URISyntaxException e) {
			throw new PetalsConsoleException(e);
		}
		//If the configuration gives no list, start from an empty list
		//(which will be feeded with server configurations)
		if (configuredServers == null){
			configuredServers = new ArrayList<Server>();
		}	
	}
	
	/**
	 * A method to delete a server into the configuration file.
	 * @param host The host for the deleted server
	 * @param port The jmx port for the deleted server
	 * @param login The login to access  the deleted server
	 * @param password The password to access the deleted server
	 * @throws PetalsConsoleException
	 */
	public void deleteServer(String host, String port, String login, String password) throws PetalsConsoleException{
		
		// If several entries match, the last one wins, and only that one is removed.
		int index = -1;
		for(Server s:configuredServers){
			if(s.getHost().equals(host) && s.getJmxPort().equals(port) && s.getJmxPassword().equals(password) && s.getJmxLogin().equals(login)){
				index = configuredServers.indexOf(s);
			}
		}
		
		if(index >= 0){
			configuredServers.remove(index);
		}
		
		// The file is rewritten even when nothing was removed.
		try {
			File file = new File(ServerFeatureBBean.class.getClassLoader().getResource(INSTANCE_FILE_NAME).toURI());
			File schema = new File(ServerFeatureBBean.class.getClassLoader().getResource(SCHEMA_FILE_NAME).toURI());
			
			ConfigHelper.writeConfiguration(file, schema , configuredServers);
		} catch (URISyntaxException e) {
			throw new PetalsConsoleException(e);
		} catch (ParserConfigurationException e) {
			throw new PetalsConsoleException(e);
		} catch (IOException e) {
			throw new PetalsConsoleException(e);
		}
	}
	
	
	
	
}
