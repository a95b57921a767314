/*
 * Qualified signature application that signs a digest on the card. basicSign parses the digest
 * from the input and sets the security environment with the cardholder key reference and a digest
 * algorithm reference. It then uploads the hash, computes the signature and DER-encodes the raw
 * card result using the cardholder public key. Resetting the security state reselects the root
 * and, when set, the application DF. Initialization sets the restriction count to one.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.IDigest;

import jakarta.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic implementation supporting QES signatures
 * 
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication {

	static private final Logger Log = LoggerFactory
			.getLogger(QSignApp.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void basicResetSecurityStateCard() {
		try {
			// A failure while selecting is only logged, so the caller carries on even when the
			// security state may not have been reset.
			getFileSystem().selectRoot(false);
			if (getApplicationPath() != null) {
				getFileSystem().selectDf(getApplicationPath(), false);
			}
		} catch (CardApplicationException e) {
			Log.warn("failed to reset security state (" + e.getMessage() + ")");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected byte[] basicSign(byte[] data)
			throws CardApplicationException {
		IDigest digest = parseDigest(data);
		// 0xB6 is the ISO 7816 digital signature template tag, so the key reference and algorithm
		// are set for signing.
		cmdMseSetComponentKeyAlgoRef(0xb6, getCardHolderCertificate().getPrivateKeyInfo()
				.getReference(), getDigestAlgoRef(digest.getAlgorithmName()));
		cmdPsoHashUpload(digest.getBytes());
		// The raw signature bytes from the card are turned into a DER value, with the
		// certificate's public key passed along for the encoding.
		byte[] signatureBytes = cmdPsoComputeDigitalSignature(null).getData();
		return EcdsaTools.encodeDerSigValue(signatureBytes,
				getCardHolderCertificate().getPublicKey());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	/**
	 * {@inheritDoc}
	 */
	protected int getDigestAlgoRef(String algorithmName) {
		// For example "SHA-256" maps to 68; any name not listed returns -1, and basicSign passes
		// that value on unchanged.
		if ("SHA-1".equals(algorithmName))
			return 20;
		if ("SHA-224".equals(algorithmName))
			return 52;

		if ("SHA-256".equals(algorithmName))
			return 68;
		return -1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// This runs after super.initialize(), so the restriction count is one once initialization
		// returns.
		setRestrictionCount(1);
	}
}
