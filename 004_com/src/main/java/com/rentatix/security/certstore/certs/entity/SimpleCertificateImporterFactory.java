/*
 * Creates SimpleCertificateImporter processors and gives each the certificate found under
 * ARG_CERTIFICATE in the creation arguments.
 */
package com.rentatix.security.certstore.certs.entity;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

/**
 * Add a certificate to the configured entry store.
 */
public class SimpleCertificateImporterFactory extends CommonProcessorFactory {

  public static final String ID = SimpleCertificateImporterFactory.class.getName();

  public static final IMessageBundle Msg = PACKAGE.Messages;

  @Override
  protected CommonProcessor basicCreateInstance(IArgs args) {
    SimpleCertificateImporter cf = new SimpleCertificateImporter(this);

    // The value is cast directly, so an object of another type under this key fails with
    // ClassCastException at creation time rather than at import.
    cf.setCertificate((IX509Certificate) args.get(SimpleCertificateImporter.ARG_CERTIFICATE));
    return cf;
  }
}
