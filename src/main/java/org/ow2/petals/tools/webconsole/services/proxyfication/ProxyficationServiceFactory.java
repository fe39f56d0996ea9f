/*
 * Provides one shared ProxyficationService, creating the factory and the service lazily on first
 * request and caching both. The implementation class is named by the proxyfication.service.impl
 * key of services.properties on the classpath. It is loaded by reflection and accepted only if it
 * declares ProxyficationService directly.
 */
package org.ow2.petals.tools.webconsole.services.proxyfication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.ow2.petals.tools.webconsole.services.AbstractServiceFactory;
import org.ow2.petals.tools.webconsole.services.PetalsServiceException;

public class ProxyficationServiceFactory extends AbstractServiceFactory{

  /**
   * Both fields are assigned only inside synchronized methods, so concurrent first calls still
   * produce one factory and one cached service.
   */
  private static ProxyficationServiceFactory instance = null;
  private ProxyficationService service = null;
  /**
   * Thread safe
   * @return
   */
  public static synchronized AbstractServiceFactory getInstance() {
    if(instance == null) {
      instance = new ProxyficationServiceFactory();
    }
    return instance;
  }
  
  @Override
  public synchronized ProxyficationService getService() throws PetalsServiceException {
    if(service == null) {
      service = getImplementation();
    }
    return service;
  }
  
  private synchronized ProxyficationService getImplementation() throws PetalsServiceException {
    Properties props = new Properties();
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("services.properties")) {
      props.load(in);
    } catch (IOException e) {
      throw new PetalsServiceException(e);
    }
    String className = props.getProperty("proxyfication.service.impl");
    Class loadedClass = null;
    try {
      loadedClass = Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new PetalsServiceException(e);
    }
    // Checking for implementing the interface
    boolean checkProxyficationServiceImplementation = false;
    // getInterfaces returns only the interfaces this class itself declares. A class that gets
    // ProxyficationService through a superclass or a subinterface fails this check and is rejected
    // below.
    Class[] interfaces = loadedClass.getInterfaces();
    for(Class inter: interfaces) {
      if(inter.equals(ProxyficationService.class)) {
        checkProxyficationServiceImplementation = true;
      }
    }
    // Instantiate object.
    if(checkProxyficationServiceImplementation) {
      try {
        // newInstance needs an accessible no-argument constructor; a failure there is wrapped into
        // PetalsServiceException.
        return (ProxyficationService) loadedClass.newInstance();
      } catch (InstantiationException e) {
        throw new PetalsServiceException(e);
      } catch (IllegalAccessException e) {
        throw new PetalsServiceException(e);
      }
    } else {
      throw new PetalsServiceException(loadedClass.getName()+" don't " +
          "implement "+ProxyficationService.class);
    }
  }
}
