package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.attribute.encoder.SigningTimeEncoder;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * Adds the signed attribute signing time (the time of signing) to a signer info.
 */
public class AttributeSigningTimeProvider implements IAttributeProvider {

	private final SigningTimeEncoder encoder;

	public AttributeSigningTimeProvider() {
		super();
		// No configuration: the encoder needs no input from the caller.
		this.encoder = new SigningTimeEncoder();
	}

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo signatureInfo,
			IDigest signatureDigest, IPKCS7Signer signer) throws IOException {
		// Delegates through the builder from builderFor; signature data is passed as null.
		return encoder.getAttribute(
				PKCS7Signer.builderFor(signer, signatureDigest), cms,
				signatureInfo, null);
	}

	@Override
	public boolean isToBeSigned() {
		// The encoder decides signed or unsigned placement.
		return encoder.isToBeSigned();
	}
}
