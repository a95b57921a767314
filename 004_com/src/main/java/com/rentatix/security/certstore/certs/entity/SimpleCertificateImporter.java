/*
 * Wraps one certificate, set beforehand through setCertificate, as a single virtual key store
 * entry. SimpleCertificateImporterFactory supplies the certificate from the ARG_CERTIFICATE
 * creation argument.
 */
package com.rentatix.security.certstore.certs.entity;

import com.rentatix.security.certstore.certs.CommonCertificateImporter;
import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.tools.factory.IFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Add a certificate to the configured entry store.
 */
public class SimpleCertificateImporter extends CommonCertificateImporter {

  /**
   * Argument key under which SimpleCertificateImporterFactory reads the certificate to import.
   */
  public static final String ARG_CERTIFICATE = "certificate";

  private IX509Certificate certificate;

  public SimpleCertificateImporter(IFactory factory) {
    super(factory);
  }

  @Override
  protected List<IVirtualKeyStoreEntry> importCertificates() throws Exception {
    IVirtualKeyStoreEntry entry;
    // Uses whatever certificate was last set; the returned list holds exactly this one entry.
    entry = VirtualKeyStoreEnvironment.get().createCertificateEntry(getCertificate());
    List<IVirtualKeyStoreEntry> entries = new ArrayList<IVirtualKeyStoreEntry>();
    entries.add(entry);
    return entries;
  }

  public IX509Certificate getCertificate() {
    return certificate;
  }

  public void setCertificate(IX509Certificate certificate) {
    this.certificate = certificate;
  }

}
