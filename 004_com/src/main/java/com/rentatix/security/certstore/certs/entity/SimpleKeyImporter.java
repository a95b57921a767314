/*
 * Holds a private key, its password and a certificate chain, set through setters (normally by
 * SimpleKeyImporterFactory). On import it turns them into one identity entry of the virtual key
 * store. The three ARG_ constants are the keys the factory reads them from.
 */
package com.rentatix.security.certstore.certs.entity;

import com.rentatix.security.certstore.certs.CommonCertificateImporter;
import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

/**
 * Add a private key plus associated certificate to the configured entry store.
 *
 */
public class SimpleKeyImporter extends CommonCertificateImporter {

  public static final String ARG_PRIVATEKEY = "privateKey";
  public static final String ARG_PASSWORD = "password";
  public static final String ARG_CERTIFICATECHAIN = "certificateChain";

  /**
   * Private key of the identity entry, passed unchanged to createIDEntry.
   */
  private PrivateKey privateKey;

  /**
   * Public key certificate chain, passed as given to createIDEntry; the factory leaves it null
   * when the chain argument is missing or of an unsupported type.
   */
  private IX509PublicKeyCertificate[] certificateChain;

  /**
   * Password handed to createIDEntry together with the key; the factory defaults it to
   * Secret.EMPTY when none is supplied.
   */
  private Secret password;

  public SimpleKeyImporter(IFactory factory) {
    super(factory);
  }

  public IX509PublicKeyCertificate[] getCertificateChain() {
    return certificateChain;
  }

  public Secret getPassword() {
    return password;
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  @Override
  protected List<IVirtualKeyStoreEntry> importCertificates() throws Exception {

    IVirtualKeyStoreEntry entry;
    // All three values go into a single createIDEntry call, so they must be set before import
    // runs. The returned list always contains just this entry.
    entry = VirtualKeyStoreEnvironment.get().createIDEntry(getPrivateKey(), getPassword(),
        getCertificateChain());
    List<IVirtualKeyStoreEntry> entries = new ArrayList<IVirtualKeyStoreEntry>();
    entries.add(entry);
    return entries;
  }

  public void setCertificateChain(IX509PublicKeyCertificate[] certificateChain) {
    this.certificateChain = certificateChain;
  }

  public void setPassword(Secret password) {
    this.password = password;
  }

  public void setPrivateKey(PrivateKey key) {
    this.privateKey = key;
  }

}
