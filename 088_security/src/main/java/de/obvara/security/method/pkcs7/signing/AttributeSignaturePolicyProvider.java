package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.attribute.encoder.SignaturePolicyIdentifierEncoder;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * Adds the signed attribute signature policy identifier to a signer info.
 */
public class AttributeSignaturePolicyProvider implements IAttributeProvider {

	private final SignaturePolicyIdentifierEncoder encoder;

	public AttributeSignaturePolicyProvider(IPolicyReference signaturePolicy) {
		super();
		// One encoder per provider, created from the policy reference given here.
		this.encoder = new SignaturePolicyIdentifierEncoder(signaturePolicy);
	}

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo signatureInfo,
			IDigest signatureDigest, IPKCS7Signer signer) throws IOException {
		// builderFor supplies a builder holding signer and digest, as the CMS encoder needs; the
		// signature data argument is passed as null.
		return encoder.getAttribute(
				PKCS7Signer.builderFor(signer, signatureDigest), cms,
				signatureInfo, null);
	}

	@Override
	public boolean isToBeSigned() {
		// Placement among signed or unsigned attributes is the encoder's decision.
		return encoder.isToBeSigned();
	}
}
