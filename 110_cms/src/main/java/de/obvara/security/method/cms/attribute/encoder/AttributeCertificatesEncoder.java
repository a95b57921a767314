/*
 * Builds a signed CMS attribute that carries a set of X.509 attribute certificates. The
 * constructor stores the caller's collection as given. Each getAttribute call walks that
 * collection, re-parses every certificate's encoded bytes into the ASN.1 model and adds the
 * results, in iteration order, to one fresh attribute.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeAttributeCertificates;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.signature.common.ISignatureData;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Collection;

/**
 * An {@link IAttributeEncoder} which implements the including of attribute
 * certificates.
 */
public class AttributeCertificatesEncoder implements IAttributeEncoder {

    /**
     * Held by reference, not copied, so changes the caller makes to the collection after
     * construction show up in the next getAttribute call.
     */
    private Collection<IX509AttributeCertificate> attributeCertificates;

    /**
     * Construct an AttributeCertificatesEncoder with the passed list of
     * attribute certificates.
     *
     * @param attrCerts
     *            The attribute certificates to be included in the CMS signature.
     */
    public AttributeCertificatesEncoder(Collection<IX509AttributeCertificate> attrCerts) {
        attributeCertificates = attrCerts;
    }

    @Override
    public Attribute getAttribute(ICMSSignatureContainerBuilder builder,
                                  CMS cms, SignerInfo signerInfo, ISignatureData signatureData) throws IOException {

        final AttributeAttributeCertificates attr = AttributeAttributeCertificates.FACTORY.createNew();

        for (final IX509AttributeCertificate cert : getAttributeCertificates()) {

            // Null entries are skipped silently, so a collection holding only nulls yields an
            // attribute with no certificates.
            if (cert == null) {
                continue;
            }

            try {
                final AttributeCertificate asn1Cert = ASN1BasedTools.create(
                        AttributeCertificate.FACTORY, cert.getEncoded());

                attr.addAttributeCertificate(asn1Cert);
            } catch (final CertificateEncodingException e) {
                // The interface only declares IOException, so the encoding failure is carried as
                // its cause. The first bad certificate stops the loop and no attribute is
                // returned.
                final IOException ioe = new IOException();
                ioe.initCause(e);
                throw ioe;
            }
        }
        return attr;
    }

    /**
     * @return Return the attributCertificates which must be included in the CMS
     *         signature.
     */
    public Collection<IX509AttributeCertificate> getAttributeCertificates() {
        return attributeCertificates;
    }

    @Override
    public boolean isToBeSigned() {
        return true;
    }

}
