/*
 * Declares a fluent builder for validation clients: each setter returns a builder so calls can be
 * chained, and build produces the client. newBuilder chooses the concrete subclass through
 * FactoryFinder, which tries the class named in the system property first and then ServiceLoader.
 */
package ch.admin.suis.client.core.service;

import de.obvara.aaa.authenticate.impl.UserPasswordCredential;
import de.obvara.tools.exception.TunnelingException;

import javax.net.ssl.SSLContext;

public abstract class ValidationServiceClientBuilder {

  /**
   * System property key whose value, if set, names the builder class; FactoryFinder creates it
   * through a no-argument constructor, so that class must declare one.
   */
  private static final String DEFAULT_VALIDATIONCLIENT_PROPERTY = "ch.admin.suis.client.core.service.ValidationServiceClientBuilder";

  /**
   * If neither lookup yields an instance, the resulting ClassNotFoundException is rethrown wrapped
   * in a TunnelingException.
   */
  public static ValidationServiceClientBuilder newBuilder() {
    try {
      return FactoryFinder.find(DEFAULT_VALIDATIONCLIENT_PROPERTY,
          ValidationServiceClientBuilder.class);
    } catch (ClassNotFoundException ex) {
      throw new TunnelingException(ex);
    }
  }

  public abstract IValidationServiceClient build();

  public abstract ValidationServiceClientBuilder credential(UserPasswordCredential credential);

  public abstract ValidationServiceClientBuilder proxyCredential(UserPasswordCredential credential);

  public abstract ValidationServiceClientBuilder proxyHost(String host);

  public abstract ValidationServiceClientBuilder proxyPort(int port);

  public abstract ValidationServiceClientBuilder serviceUrl(String serviceUrl);

  public abstract ValidationServiceClientBuilder sslContext(SSLContext sslContext);

  public abstract ValidationServiceClientBuilder wireLogging(boolean enabled);

}
