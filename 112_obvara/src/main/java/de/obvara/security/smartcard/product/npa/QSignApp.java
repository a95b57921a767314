/*
 * Signs with the QSig key. basicSign sets the certificate's private key reference, has the card
 * sign the parsed digest, and DER-encodes the raw result using the certificate's public key.
 * initialize sets a restriction count of 1 and allows SHA-1, SHA-256 and RIPEMD-160.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.IDigest;

import jakarta.annotation.PostConstruct;

public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * Deliberately empty: no card-side security state is reset.
	 */
	@Override
	protected void basicResetSecurityStateCard() {
	}

	@Override
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		byte[] keyRef = getCardHolderCertificate().getPrivateKeyInfo()
				.getReference();
		// The key reference is set before the signature command, so the card signs with this
		// certificate's key; 182 is passed as given.
		cmdMseSetComponentKey(182, keyRef);
		IDigest digest = parseDigest(data);
		byte[] signature = cmdPsoComputeDigitalSignature(digest.getBytes())
				.getData();
		// The card returns a raw signature, which is DER-encoded together with the certificate's
		// public key.
		return EcdsaTools.encodeDerSigValue(signature,
				getCardHolderCertificate().getPublicKey());
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// The restriction count and hash list are applied after the superclass initialization has
		// run.
		super.initialize();
		setRestrictionCount(1);
		setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160);
	}

}
