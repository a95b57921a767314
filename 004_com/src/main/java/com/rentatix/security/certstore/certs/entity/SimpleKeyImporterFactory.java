/*
 * Builds SimpleKeyImporter processors from creation arguments, setting the key and password and
 * turning the certificate chain argument into an array.
 */
package com.rentatix.security.certstore.certs.entity;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.security.PrivateKey;
import java.util.List;

/**
 * Add a private key plus associated certificate to the configured entry store.
 *
 *
 */
public class SimpleKeyImporterFactory extends CommonProcessorFactory {

  public static final String ID = SimpleKeyImporterFactory.class.getName();

  public static final IMessageBundle Msg = PACKAGE.Messages;

  @Override
  protected CommonProcessor basicCreateInstance(IArgs args) {
    SimpleKeyImporter cf = new SimpleKeyImporter(this);
    cf.setPrivateKey((PrivateKey) args.get(SimpleKeyImporter.ARG_PRIVATEKEY));
    // A missing password falls back to Secret.EMPTY.
    cf.setPassword(ArgTools.getSecretHide(args, SimpleKeyImporter.ARG_PASSWORD, Secret.EMPTY));
    IX509PublicKeyCertificate[] certificateChain;

    certificateChain = null;
    // Accepts an array, a single certificate or a List. For example, one certificate becomes a
    // one-element array, and a List of two becomes a two-element array. Any other value, or none,
    // leaves the chain null.
    Object cc = args.get(SimpleKeyImporter.ARG_CERTIFICATECHAIN);
    if (cc instanceof IX509PublicKeyCertificate[]) {
      certificateChain = (IX509PublicKeyCertificate[]) cc;
    } else if (cc instanceof IX509PublicKeyCertificate) {
      certificateChain = new IX509PublicKeyCertificate[] { (IX509PublicKeyCertificate) cc };
    } else if (cc instanceof List) {
      // The cast is unchecked, so a List with elements of another type fails with
      // ArrayStoreException inside toArray.
      List<IX509PublicKeyCertificate> ccList = (List<IX509PublicKeyCertificate>) cc;
      certificateChain = ccList.toArray(new IX509PublicKeyCertificate[ccList.size()]);
    }
    cf.setCertificateChain(certificateChain);

    return cf;
  }
}
