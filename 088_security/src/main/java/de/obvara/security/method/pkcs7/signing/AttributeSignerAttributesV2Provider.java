package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.attribute.encoder.SignerAttributesV2Encoder;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.util.Collection;

/**
 * Adds the signed attribute signer attributes v2 (the signer's attribute certificates) to a
 * signer info.
 */
public class AttributeSignerAttributesV2Provider implements IAttributeProvider {

	private final SignerAttributesV2Encoder encoder;

	public AttributeSignerAttributesV2Provider(Collection<IX509AttributeCertificate> attributeCertificates) {
		super();
		// The attribute certificates go to the encoder once; every later signing reuses it.
		this.encoder = new SignerAttributesV2Encoder(attributeCertificates);
	}

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo signatureInfo,
			IDigest signatureDigest, IPKCS7Signer signer) throws IOException {
		// The CMS encoder gets a builder from builderFor: the PKCS7Signer's own one, or a fresh
		// one with signer and digest. Signature data is null.
		return encoder.getAttribute(
				PKCS7Signer.builderFor(signer, signatureDigest), cms,
				signatureInfo, null);
	}

	@Override
	public boolean isToBeSigned() {
		// The encoder decides whether this attribute is signed.
		return encoder.isToBeSigned();
	}
}
