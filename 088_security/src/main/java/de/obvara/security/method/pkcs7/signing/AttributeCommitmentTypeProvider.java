package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.attribute.encoder.CommitmentTypeIndicationEncoder;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.util.List;

/**
 * Adds the signed attribute commitment type indication to a signer info.
 */
public class AttributeCommitmentTypeProvider implements IAttributeProvider {

	private final CommitmentTypeIndicationEncoder encoder;

	public AttributeCommitmentTypeProvider(List<ICommitmentTypeIndication> commitmentTypeIndications) {
		super();
		// The encoder is built once from the given indications and reused for each signing.
		this.encoder = new CommitmentTypeIndicationEncoder(commitmentTypeIndications);
	}

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo signatureInfo,
			IDigest signatureDigest, IPKCS7Signer signer) throws IOException {
		// Delegates to the CMS encoder through builderFor, which reuses a PKCS7Signer's builder or
		// wraps another signer with this digest; signature data is null.
		return encoder.getAttribute(
				PKCS7Signer.builderFor(signer, signatureDigest), cms,
				signatureInfo, null);
	}

	@Override
	public boolean isToBeSigned() {
		// Signed or unsigned placement follows the encoder.
		return encoder.isToBeSigned();
	}
}
