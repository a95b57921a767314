/*
 * Builds the signed signer-attributes-v2 attribute from the attribute certificates handed to the
 * constructor. getAttribute always creates a signer attribute. Only when the collection has
 * entries does it attach a certified-attributes element, filled with each certificate's encoded
 * bytes re-parsed into the ASN.1 model. isToBeSigned returns true, so the attribute belongs with
 * the signed attributes.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSignerAttributesV2;
import de.obvara.asn1.cms.attr.CertifiedAttributesV2;
import de.obvara.asn1.cms.attr.SignerAttributeV2;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.signature.common.ISignatureData;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Collection;

public class SignerAttributesV2Encoder implements IAttributeEncoder {

	/**
	 * Kept as the caller's reference, not a copy, so changes the caller makes later show up in
	 * later getAttribute calls; it must not be null, since getAttribute calls isEmpty on it
	 * without a check.
	 */
	private Collection<IX509AttributeCertificate> attributeCertificates;

	public SignerAttributesV2Encoder(Collection<IX509AttributeCertificate> attrCerts) {
		super();
		this.attributeCertificates = attrCerts;
	}

	@Override
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder, CMS cms,
			SignerInfo signerInfo, ISignatureData signatureData) throws IOException {
		AttributeSignerAttributesV2 signerAttributes = AttributeSignerAttributesV2.FACTORY
				.createNew();

		SignerAttributeV2 signerAttribute = SignerAttributeV2.FACTORY.createNew();
		signerAttributes.setSignerAttribute(signerAttribute);

		// With an empty collection the signer attribute stays bare instead of carrying an empty
		// certified-attributes element.
		if (!getAttributeCertificates().isEmpty()) {
			CertifiedAttributesV2 certifiedAttributes = CertifiedAttributesV2.FACTORY.createNew();
			signerAttribute.setCertifiedAttributes(certifiedAttributes);
			for (IX509AttributeCertificate cert : getAttributeCertificates()) {
				// Null entries are skipped silently; if every entry is null, the
				// certified-attributes element is still attached but holds no certificate.
				if (cert == null) {
					continue;
				}
				try {
					// The certificate is carried over by encoding it and parsing the bytes through
					// the ASN.1 factory, so the attribute holds its own model object.
					AttributeCertificate asn1Cert = ASN1BasedTools.create(AttributeCertificate.FACTORY,
							cert.getEncoded());
					certifiedAttributes.addAttributeCertificate(asn1Cert);
				} catch (CertificateEncodingException e) {
					// An encoding failure is wrapped with its cause to fit the interface's
					// IOException contract; it aborts the loop, and no attribute is returned.
					IOException ioe = new IOException();
					ioe.initCause(e);
					throw ioe;
				}

			}
		}

		return signerAttributes;
	}

	public Collection<IX509AttributeCertificate> getAttributeCertificates() {
		return attributeCertificates;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}

}
