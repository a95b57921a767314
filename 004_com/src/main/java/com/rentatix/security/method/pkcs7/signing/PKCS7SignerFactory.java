/*
 * Builds a configured PKCS7Signer processor from an argument set. The digest is decoded from
 * "hash", and the optional content is resolved as a locator. The signature format falls back to
 * the default CMS signer factory, and attribute certificates and content type are copied over
 * unchanged.
 */
package com.rentatix.security.method.pkcs7.signing;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.method.pkcs7.signing.SignerFactoryCMS;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.util.Set;

/**
 * Factory component to create a PKCS7/CMS signature
 */
public class PKCS7SignerFactory extends CommonProcessorFactory {
    public static final String ID = PKCS7SignerFactory.class.getName();

    @Override
    protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
        IDigest digest;
        try {
            // A digest value that cannot be decoded aborts creation instead of failing later in
            // the signer.
            digest = PKCS7Signer.getDigest(args);
        } catch (IOException e) {
            throw new ObjectCreationException("Error reading ARG_DIGEST: " + e.getMessage(), e);
        }
        // Content resolution uses the document locator factory and yields null when no content
        // argument is present.
        ILocator content = ArgTools.getLocator(args, PKCS7Signer.ARG_CONTENT, null,
                DocumentLocatorFactory
                        .get());
        PKCS7Signer signer = new PKCS7Signer(this);
        // Without a "format" argument the default CMS signer factory is used; an unknown format
        // fails here at creation time.
        signer.setPKCS7SignerFactory(PKCS7Signer.getFormat(args, SignerFactoryCMS.get()));
        signer.setDigest(digest);
        signer.setContent(content);
        // The attribute certificate value is cast unchecked to a Set; null is kept as is.
        signer.setAttributeCertificates((Set) args.get(PKCS7Signer.ARG_ATTRIBUTECERTIFICATES));
        signer.setContentType(ArgTools.getString(args, PKCS7Signer.ARG_CONTENTTYPE, null));
        return signer;
    }
}
