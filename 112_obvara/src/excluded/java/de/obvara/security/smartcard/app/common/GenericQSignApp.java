/*
 * Implements basicSign for a qualified signature application. It detects the mechanism for the
 * current hash name, sets the security environment for the certificate's private key, then
 * branches on the key's algorithm, RSA or ECDSA, accepting only the DST operation in both. Each
 * branch sends one PSO Compute Digital Signature; ECDSA output is DER-encoded afterwards.
 * initialize adds a restriction count read from the card product.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.Arrays;

import javax.annotation.PostConstruct;

public class GenericQSignApp extends AbstractSignApp implements IQSignApplication {

	@Override
	protected byte[] basicSign(byte[] message) throws CardApplicationException {
		// Detection uses the hash name that sign took from the message.
		IMechanism mechanism = detectMechanism();
		if (mechanism == null) {
			throw new CardApplicationException("no mechanism found for "
					+ getHashAlgorithmName());
		}

		// MSE SET runs before any PSO, so the card knows the key and mechanism the signature
		// command will use.
		cmdMseSetTemplate(mechanism, getCardHolderCertificate()
				.getPrivateKeyInfo().getReference());
		String encryptionAlgorithmName = getEncryptionAlgorithmName();
		// Any algorithm other than RSA or ECDSA throws.
		if ("RSA".equals(encryptionAlgorithmName)) {
			return basicSignRsa(message, mechanism);
		}
		if ("ECDSA".equals(encryptionAlgorithmName)) {
			return basicSignEcdsa(message, mechanism);
		}
		throw new CardApplicationException("encryption algorithm "
				+ encryptionAlgorithmName + " not supported");
	}

	protected byte[] basicSignEcdsa(byte[] message, IMechanism mechanism)
			throws CardApplicationException {
		if ("DST".equals(mechanism
				.getOperation())) {
			return basicSignEcdsaDST(message, mechanism);
		}
		throw new CardApplicationException("mechanism "
				+ mechanism.getOperation() + " not supported");
	}

	protected byte[] basicSignEcdsaDST(byte[] message, IMechanism mechanism)
			throws CardApplicationException {

		// assume digest as input, i.e. the card supports the SHA-? hashes, but
		// don't know the oid

		byte[] in = parseDigest(message).getBytes();
		// Key size in whole bytes, e.g. 256 bits gives 32, so a 48-byte SHA-384 hash is cut to its
		// leftmost 32 bytes, as ECDSA uses the leftmost bits of the hash.
		int keySize = getCardHolderCertificate().getKeyBitSize() / 8;
		if (in.length > keySize) {
			in = Arrays.copyOf(in, keySize);
		}

		// The card returns the raw signature value; the public key is passed along to build the
		// DER signature.
		return EcdsaTools.encodeDerSigValue(cmdPsoComputeDigitalSignature(in).getData(),
				getCardHolderCertificate().getPublicKey());
	}

	protected byte[] basicSignRsa(byte[] message, IMechanism mechanism)
			throws CardApplicationException {
		if ("DST".equals(mechanism
				.getOperation())) {
			return basicSignRsaDST(message, mechanism);
		}
		throw new CardApplicationException("mechanism "
				+ mechanism.getOperation() + " not supported");
	}

	protected byte[] basicSignRsaDST(byte[] message, IMechanism mechanism)
			throws CardApplicationException {

		// The input encoding depends on the mechanism, see createPSOInput.
		byte[] in = createPSOInput(message, mechanism);

		return cmdPsoComputeDigitalSignature(in).getData();
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	@Override
	protected String[] getMechanismPrecedence() {
		return new String[] { "DST" };
	}

	@PostConstruct
	@Override
	public void initialize() throws CardApplicationException {
		super.initialize();
		// Runs after super.initialize and reads the count through the card connection.
		setRestrictionCount(getCardProduct()
				.getQSigRestriction(getCardConnection()));
	}

}
