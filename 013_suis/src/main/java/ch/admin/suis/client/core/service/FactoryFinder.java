package ch.admin.suis.client.core.service;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locates an implementation for a service, either by a class name given in a system property or via
 * {@link ServiceLoader}.
 *
 */
final class FactoryFinder {

  private static Logger Log = LoggerFactory.getLogger(FactoryFinder.class);


  /**
   * The system property named by factoryId wins over ServiceLoader; if that class cannot be loaded
   * or instantiated, the error is logged and lookup falls back to ServiceLoader instead of
   * failing.
   */
  static <T> T find(String factoryId, Class<T> service) throws ClassNotFoundException {
    // first try from system property
    String className = System.getProperty(factoryId);
    if (className != null) {
      try {
        return newInstance(className);
      } catch (ClassNotFoundException ex) {
        Log.error(ex.getMessage(), ex);
      }
    }
    // try from service loader
    ServiceLoader<T> serviceLoader = ServiceLoader.load(service);
    Iterator<T> iterator = serviceLoader.iterator();
    // Only the first provider found is used; with several on the class path the choice follows
    // ServiceLoader iteration order.
    if (iterator.hasNext()) {
      return iterator.next();
    }
    throw new ClassNotFoundException("no implementation found for " + factoryId);
  }

  /**
   * Needs a public no-argument constructor; any reflective failure, including one thrown by the
   * constructor itself, is rethrown as ClassNotFoundException so callers handle a single exception
   * type.
   */
  private static <T> T newInstance(String className) throws ClassNotFoundException {
    @SuppressWarnings("unchecked")
    Class<T> clazz = (Class<T>) Class.forName(className);
    try {
      return clazz.getDeclaredConstructor().newInstance();
    } catch (Exception ex) {
      throw new ClassNotFoundException(ex.getMessage(), ex);
    }
  }

}
