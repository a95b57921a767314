/*
 * Signs a hash with an S-Trust qSign application. basicSign parses the digest from the buffer and
 * selects the digest algorithm with an MSE command. It then uploads the hash with PSO, selects the
 * cardholder private key and the signature algorithm, and runs PSO Compute Digital Signature,
 * returning its data. initialize sets the restriction count from the card product's qSign
 * restriction.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;

import jakarta.annotation.PostConstruct;

/**
 * A qSign application on an S-Trust card.
 * 
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	protected byte[] basicSign(byte[] buffer) throws CardApplicationException {
		IDigest digest = parseDigest(buffer);
		int algoRef = getDigestAlgoRef(digest.getAlgorithmName());
		try {
			// The digest algorithm reference is set before the hash upload; an unknown digest name
			// has already thrown in getDigestAlgoRef.
			cmdMseSetComponentAlgoRef(0xAA, algoRef);
		} catch (CardStatusCodeException e) {
			// 64 is 0x40, the SHA-256 reference; a 6A80 status for it becomes a readable message,
			// and any other status error is rethrown unchanged.
			if (algoRef == 64 && e.getSw1() == 0x6A && e.getSw2() == 0x80) {
				String msg = Msg.getString("QSignApp.errorSHA256NotSupported");
				throw new CardApplicationException(msg);
			}
			throw e;
		}

		cmdPsoHashUpload(digest.getBytes());

		cmdMseSetComponentKeyAlgoRef(0xB6, getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), this
				.getSignatureAlgoRef(digest.getAlgorithmName()));

		return cmdPsoComputeDigitalSignature(null).getData();
	}

	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	public int getDigestAlgoRef(String algorithm)
			throws CardApplicationException {
		if ("SHA-1".equals(algorithm)) {
			return 0x10;
		}
		if ("RIPEMD160".equals(algorithm)) {
			return 0x20;
		}
		if ("SHA-256".equals(algorithm)) {
			return 0x40;
		}
		throw new CardApplicationException("Unsupported digest algorithm");
	}

	/**
	 * References pair up per algorithm: SHA-1 0x10/0x12, RIPEMD160 0x20/0x22, SHA-256 0x40/0x42;
	 * unknown names throw in getDigestAlgoRef but give -1 here.
	 */
	public int getSignatureAlgoRef(String algorithm) {
		if ("SHA-1".equals(algorithm)) {
			return 0x12;
		}
		if ("SHA-256".equals(algorithm)) {
			return 0x42;
		}
		if ("RIPEMD160".equals(algorithm)) {
			return 0x22;
		}
		return -1;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		setRestrictionCount(getCardProduct()
				.getQSigRestriction(getCardConnection()));
	}

}
