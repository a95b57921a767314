/*
 * Creates AttributeCertificateImporter instances, files them under an identity certificate
 * category and declares the file extensions they accept. The extension set holds a combined "all"
 * entry of X.509 and ATZ types, plus separate CER and ATZ entries, all built from
 * CommonKeystoreImporterFactory templates.
 */
package com.rentatix.security.certstore.certs.attr;

import com.rentatix.security.certstore.certs.FileBasedCertificateImporter;
import com.rentatix.security.certstore.certs.FileBasedCertificateImporterFactory;
import com.rentatix.security.certstore.certs.keystore.CommonKeystoreImporterFactory;
import com.rentatix.tools.deprecated.FileExtension;
import com.rentatix.tools.deprecated.FileExtensionSet;
import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.Arrays;

public class AttributeCertificateImporterFactory extends FileBasedCertificateImporterFactory {

  public static final IMessageBundle Msg = PACKAGE.Messages;
  /**
   * The fully qualified class name, which AttributeCertificateImporterWizardFactory returns as its
   * target factory id.
   */
  public static final String ID = AttributeCertificateImporterFactory.class.getName();

  @Override
  protected FileBasedCertificateImporter basicCreateImporter(IArgs args) {
    // Each call returns a new importer bound to this factory; the arguments are not used.
    return new AttributeCertificateImporter(this);
  }

  @Override
  public ICategory getCategory() {
    return CategoryRegistry.get().lookupCategory("com.rentatix.category.security.certstore.cert.identity");
  }

  @Override
  public IFileExtensionSet getSupportedFileExtensions() {
    FileExtensionSet fileExtensionSet = new FileExtensionSet();
    // The "all" template is filled with both the X.509 and the ATZ type lists, so one filter
    // choice covers both kinds. A fresh set is built on every call.
    FileExtension fileExtensionAll = CommonKeystoreImporterFactory.getFileExtensionAllTemplate();
    fileExtensionAll.addAllExtensions(Arrays.asList(KeyStoreFacade.TYPES_X509));
    fileExtensionAll.addAllExtensions(Arrays.asList(CommonKeyStore.TYPES_ATZ));
    fileExtensionSet.addExtension(fileExtensionAll);
    fileExtensionSet.addExtension(CommonKeystoreImporterFactory.getFileExtensionCER());
    fileExtensionSet.addExtension(CommonKeystoreImporterFactory.getFileExtensionATZ());
    return fileExtensionSet;
  }
}
