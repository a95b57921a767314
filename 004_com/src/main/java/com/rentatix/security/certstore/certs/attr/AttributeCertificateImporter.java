/*
 * Reads one X.509 certificate from a file that KeyStoreFacade recognises as CER or ATZ, and wraps
 * it as a single virtual key store entry. The inherited file-based importer hands in the file
 * locator. Files of any other type give an empty list, not an error.
 */
package com.rentatix.security.certstore.certs.attr;

import com.rentatix.security.certstore.certs.FileBasedCertificateImporter;
import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttributeCertificateImporter extends FileBasedCertificateImporter {

  public AttributeCertificateImporter(IFactory factory) {
    super(factory);
  }

  @Override
  protected List<IVirtualKeyStoreEntry> importCertificates(ILocator file)
      throws IOException, GeneralSecurityException {

    // Files that are neither CER nor ATZ are skipped with an immutable empty list, so callers can
    // offer any file without checking its type first.
    if (!KeyStoreFacade.isCER(file) && !KeyStoreFacade.isATZ(file)) {
      return Collections.emptyList();
    }
    InputStream is = null;
    IX509Certificate cert = null;
    try {
      is = file.getInputStream();
      cert = X509CertificateFactory.get().createCertificate(is);
    } finally {
      // Closing the stream in finally releases it even when parsing throws; the exception still
      // reaches the caller.
      StreamTools.close(is);
    }

    IVirtualKeyStoreEntry entry = VirtualKeyStoreEnvironment.get().createCertificateEntry(cert);
    List<IVirtualKeyStoreEntry> entries = new ArrayList<IVirtualKeyStoreEntry>();
    entries.add(entry);

    return entries;
  }

}
