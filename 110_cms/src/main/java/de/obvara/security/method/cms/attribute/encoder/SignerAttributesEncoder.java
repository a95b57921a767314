/*
 * Builds a signed signer-attributes attribute whose single SignerAttribute holds X.509 attribute
 * certificates as certified attributes. The stored collection is walked on each getAttribute call.
 * Every certificate's encoding is re-parsed into the ASN.1 model and appended in iteration order.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSignerAttributes;
import de.obvara.asn1.cms.attr.SignerAttribute;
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
 * certificates as signer attributes.
 */
public class SignerAttributesEncoder implements IAttributeEncoder {

    /**
     * Kept by reference rather than copied, so later changes to the caller's collection affect
     * subsequent getAttribute calls.
     */
    private Collection<IX509AttributeCertificate> attributeCertificates;

    /**
     * Construct an SignerAttributesEncoder with the passed list of
     * attribute certificates.
     * @param attrCerts The attribute certificates to be included in the CMS signature.
     */
    public SignerAttributesEncoder(Collection<IX509AttributeCertificate> attrCerts) {
        attributeCertificates = attrCerts;
    }

    @Override
    public Attribute getAttribute(ICMSSignatureContainerBuilder builder,
                                  CMS cms, SignerInfo signerInfo, ISignatureData signatureData)
            throws IOException {
        AttributeSignerAttributes signerAttributes = AttributeSignerAttributes.FACTORY.createNew();
        SignerAttribute signerAttribute = SignerAttribute.FACTORY.createNew();

        // The SignerAttribute is attached before any certificate is added to it. With an empty
        // collection, or one holding only null entries, the result still holds one SignerAttribute
        // with no certified attributes.
        signerAttributes.setSignerAttribute(signerAttribute);
        for (IX509AttributeCertificate cert : getAttributeCertificates()) {

            if (cert == null) {
                continue;
            }

            try {
                AttributeCertificate asn1Cert = ASN1BasedTools.create(
                        AttributeCertificate.FACTORY, cert.getEncoded());

                signerAttribute.addCertifiedAttributes(asn1Cert);
            } catch (CertificateEncodingException e) {
                // Encoding failures are rethrown as IOException with the original exception as
                // cause, since the interface declares only that type. The first bad certificate
                // ends the loop.
                IOException ioe = new IOException();
                ioe.initCause(e);
                throw ioe;
            }
        }
        return signerAttributes;

    }

    /**
     *
     * @return A collection of IX509AttributeCertificate which will be included
     * as signer-attributes.
     */
    public Collection<IX509AttributeCertificate> getAttributeCertificates() {
        return attributeCertificates;
    }

    @Override
    public boolean isToBeSigned() {
        return true;
    }
}
