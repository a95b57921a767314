package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.attribute.encoder.SigningCertificateEncoder;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * Adds the signed attribute signing certificate (the hash of the signer certificate) to a signer
 * info.
 */
public class AttributeSigningCertificateProvider implements IAttributeProvider {

	private final SigningCertificateEncoder encoder;

	public AttributeSigningCertificateProvider() {
		super();
		// Takes no arguments; the signer certificate is reached through the builder at encoding
		// time.
		this.encoder = new SigningCertificateEncoder();
	}

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo signatureInfo,
			IDigest signatureDigest, IPKCS7Signer signer) throws IOException {
		// Delegates with the builder from builderFor, which carries the signer whose certificate
		// gets hashed; signature data is passed as null.
		return encoder.getAttribute(
				PKCS7Signer.builderFor(signer, signatureDigest), cms,
				signatureInfo, null);
	}

	@Override
	public boolean isToBeSigned() {
		return encoder.isToBeSigned();
	}
}
