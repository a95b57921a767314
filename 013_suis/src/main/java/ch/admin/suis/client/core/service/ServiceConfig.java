/*
 * Collects client connection settings through setters and copies them onto a
 * ValidationServiceClientBuilder through apply. The service URL, SSL context and wire-logging flag
 * are passed to the builder on every call. Basic-auth and proxy credentials are passed only when
 * both the user and the password are non-empty. Passwords are held as Secret values built from the
 * string's characters.
 */
package ch.admin.suis.client.core.service;

import de.obvara.aaa.authenticate.impl.UserPasswordCredential;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.string.StringTools;

import javax.net.ssl.SSLContext;

/**
 * @deprecated {@link ValidationServiceClientBuilder}
 */
@Deprecated
public class ServiceConfig {

  private Secret basicAuthPassword;

  private String basicAuthUsername;

  private boolean dumpRequestResponse;

  private Secret proxyPassword;

  private String proxyUsername;

  private String serviceUrl;

  private SSLContext sslContext;

  public ServiceConfig(String serviceUrl) {
    super();
    this.serviceUrl = serviceUrl;
  }

  void apply(ValidationServiceClientBuilder builder) {
    builder.serviceUrl(serviceUrl).sslContext(sslContext).wireLogging(dumpRequestResponse);
    // A username without a password, or a password without a username, adds no credential and
    // raises no error.
    if (!StringTools.isEmpty(basicAuthUsername) && !CryptoTools.isEmpty(basicAuthPassword)) {
      builder.credential(new UserPasswordCredential(basicAuthUsername, basicAuthPassword));
    }
    if (!StringTools.isEmpty(proxyUsername) && !CryptoTools.isEmpty(proxyPassword)) {
      builder.proxyCredential(new UserPasswordCredential(proxyUsername, proxyPassword));
    }
  }

  public void setBasicAuthPassword(String basicAuthPassword) {
    // Passing null clears the stored password; any other value is wrapped in a Secret built from
    // its characters.
    this.basicAuthPassword = basicAuthPassword == null ? null : Secret.hide(
        basicAuthPassword.toCharArray());
  }

  public void setBasicAuthUser(String basicAuthUsername) {
    this.basicAuthUsername = basicAuthUsername;
  }

  public void setDumpRequestResponse(boolean dumpRequestResponse) {
    this.dumpRequestResponse = dumpRequestResponse;
  }


  public void setProxyPass(String proxyPassword) {
    // Same null handling as the basic-auth password.
    this.proxyPassword = proxyPassword == null ? null : Secret.hide(proxyPassword.toCharArray());
  }


  public void setProxyUser(String proxyUsername) {
    this.proxyUsername = proxyUsername;
  }


  public void setSslContext(SSLContext sslContext) {
    this.sslContext = sslContext;
  }

}
