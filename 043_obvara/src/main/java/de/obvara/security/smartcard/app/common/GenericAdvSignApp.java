package de.obvara.security.smartcard.app.common;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.IDigest;

import jakarta.annotation.PostConstruct;

import java.io.IOException;

import org.bouncycastle.util.Arrays;

/**
 * An advanced signature application for card operations based on simple
 * signature command sets as found in many national standards.
 */
public class GenericAdvSignApp extends AbstractSignApp implements
		IAdvSignApplication {

	/**
	 * {@inheritDoc}
	 * 
	 * We collect all information here to get through the very basic handshake
	 * sequence necessary to setup the actual commands (MSE). (See
	 * {@link #basicSignEcdsa(byte[], IMechanism)} or
	 * {@link #basicSignRsa(byte[], IMechanism)} for that).
	 */
	@Override
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		// The mechanism decides which command family (DST, AT or CT) is used and must be resolved
		// before the key is set.
		IMechanism mechanism = detectMechanism();
		if (mechanism == null) {
			// we really need a mechanism
			throw new CardApplicationException("no mechanism found for "
					+ getHashAlgorithmName());
		}
		// we must set the key first
		cmdMseSetTemplate(mechanism, getCardHolderCertificate()
				.getPrivateKeyInfo().getReference());
		//
		String encryptionAlgorithmName = getEncryptionAlgorithmName();
		// Any name other than RSA or ECDSA, including null, fails here after the key template was
		// already sent.
		if ("RSA".equals(encryptionAlgorithmName)) {
			// ok, we have this algorithm
			return basicSignRsa(data, mechanism);
		} else if ("ECDSA".equals(encryptionAlgorithmName)) {
			// ok, we have this algorithm
			return basicSignEcdsa(data, mechanism);
		} else {
			throw new CardApplicationException("encryption algorithm "
					+ encryptionAlgorithmName + " not supported");
		}
	}

	/**
	 * Create the actual "sign" command for ECDSA algorithm.
	 * 
	 * @param data
	 *            The data to sign.
	 * 
	 * @return The signatute.
	 * 
	 * @throws CardApplicationException
	 */
	protected byte[] basicSignEcdsa(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		// ECDSA has no CT variant here; a CT mechanism falls through to the exception.
		if ("DST".equals(mechanism.getOperation())) {
			// use compute digital signature command
			return basicSignEcdsaDST(data, mechanism);
		} else if ("AT".equals(mechanism.getOperation())) {
			// use internal authenticate command
			return basicSignEcdsaAT(data, mechanism);
		}
		throw new CardApplicationException("mechanism "
				+ mechanism.getOperation() + " not supported");
	}

	/**
	 * Create the "sign" command using "Internal Authenticate" (for ECDSA).
	 * <p>
	 * Implemented without support for PKCS#1 envelopes. At least the commands
	 * known use "truncate" for padding.
	 * 
	 * @param data
	 *            The data to sign.
	 * 
	 * @return The signatute.
	 * 
	 * @throws CardApplicationException
	 */
	protected byte[] basicSignEcdsaAT(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		// Data is expected to be an encoded digest; only the raw hash bytes go to the card.
		IDigest digest = parseDigest(data);
		byte[] baHash = digest.getBytes();
		// get a hint (requirement?) about the expected size from the card key.
		int keySizeBytes = getCardHolderCertificate().getKeyBitSize() / 8;
		// The hash is cut to the key size in bytes, keeping the leading bytes. Example: a 256-bit
		// key gives 32, so a 48-byte hash is cut to its first 32 bytes.
		if (baHash.length > keySizeBytes) {
			// the card hash is greater than the supported digest for this key
			// truncate the hash data
			baHash = Arrays.copyOf(baHash, keySizeBytes);
		}
		// The card returns r and s concatenated; they are wrapped into a DER signature using the
		// public key to determine the component length.
		byte[] resp = cmdInternalAuthenticate(baHash, 0).getData();
		// the signature value (r and s) is concatenated in the card
		// response. Construct the valid signature structure
		return EcdsaTools.encodeDerSigValue(resp,
				getCardHolderCertificate().getPublicKey());
	}

	/**
	 * Create the "sign" command using "Compute Digital Signature" (for ECDSA).
	 * <p>
	 * Implemented without support for PKCS#1 envelopes. At least the commands
	 * known use "truncate" for padding.
	 * 
	 * @param data
	 *            The data to sign.
	 * 
	 * @return The signatute.
	 * 
	 * @throws CardApplicationException
	 */
	protected byte[] basicSignEcdsaDST(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		IDigest digest = parseDigest(data);
		byte[] baHash = digest.getBytes();
		// get a hint (requirement?) about the expected size from the card key.
		// (same as for AT)
		int keySizeBytes = getCardHolderCertificate().getKeyBitSize() / 8;
		// Same truncation as the AT variant: the hash is cut to key size in bytes.
		if (baHash.length > keySizeBytes) {
			// the card hash is greater than the supported digest for this key
			// truncate the hash data
			baHash = Arrays.copyOf(baHash, keySizeBytes);
		}
		byte[] resp = cmdPsoComputeDigitalSignature(baHash).getData();
		// the signature value (r and s) is concatenated in the card
		// response. (same as for AT).
		// Construct the valid signature structure
		return EcdsaTools.encodeDerSigValue(resp,
				getCardHolderCertificate().getPublicKey());
	}

	/**
	 * Create the RSA "sign" command.
	 * 
	 * @param data
	 *            The data to sign.
	 * 
	 * @param mechanism
	 *            The mechanism to be used.
	 * 
	 * @return The signatute.
	 * 
	 * @throws CardApplicationException
	 */
	protected byte[] basicSignRsa(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		if ("DST".equals(mechanism.getOperation())) {
			// use compute digital signature command
			return basicSignRsaDST(data, mechanism);
		} else if ("AT".equals(mechanism.getOperation())) {
			// use internal authenticate command
			return basicSignRsaAT(data, mechanism);
		} else if ("CT".equals(mechanism.getOperation())) {
			// use decipher command
			return basicSignRsaCT(data, mechanism);
		}
		throw new CardApplicationException("mechanism "
				+ mechanism.getOperation() + " not supported");
	}

	/**
	 * Create the "sign" command using "Internal Authenticate" (for RSA).
	 * <p>
	 * Implemented without support for PKCS#1 envelopes.
	 * 
	 * @param data
	 *            The data to sign.
	 * 
	 * @return The signatute.
	 * 
	 * @throws CardApplicationException
	 */
	protected byte[] basicSignRsaAT(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		// Expected response length equals the key size in bytes, e.g. 2048 bits give 256.
		int keySizeBytes = getCardHolderCertificate().getKeyBitSize() / 8;
		return cmdInternalAuthenticate(data, keySizeBytes).getData();
	}

	/**
	 * Create the "sign" command using "Decipher" (for RSA). For this command
	 * the card will expect a PKCS#1 type1 envelope.
	 * 
	 * @param data
	 *            The data to sign.
	 * 
	 * @return The signatute.
	 * 
	 * @throws CardApplicationException
	 */
	protected byte[] basicSignRsaCT(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		// Decipher is used for signatures as well. Emulate by creating a pkcs1
		// envelope.
		PKCS1Type1Encoding encodingSpi = new PKCS1Type1Encoding();
		// The type 1 envelope is padded to the full key length so the card decipher yields a valid
		// RSA signature block.
		encodingSpi.setIntendedLengthBits(getCardHolderCertificate()
				.getKeyBitSize());
		try {
			data = encodingSpi.encode(data);
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
		return cmdPsoDecipher(data, 0, 0).getData();
	}

	/**
	 * Create the "sign" command using "Compute Digital Signature" (for RSA).
	 * <p>
	 * The command input is prepared by
	 * {@link #createPSOInput(byte[], IMechanism)}.
	 * 
	 * @param data
	 *            The data to sign.
	 * 
	 * @return The signatute.
	 * 
	 * @throws CardApplicationException
	 */
	protected byte[] basicSignRsaDST(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		// Unlike the authenticate variant, the card gets the PSO input prepared from data and
		// mechanism rather than the raw data.
		byte[] baDer = createPSOInput(data, mechanism);
		//
		return cmdPsoComputeDigitalSignature(baDer).getData();
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation returns
	 * <ul>
	 * <li>DST (if supported by card)</li>
	 * <li>AT</li>
	 * <li>CT</li>
	 * </ul>
	 */
	@Override
	protected String[] getMechanismPrecedence() {
		// DST is preferred for signatures; AT and CT are fallbacks in this order.
		return new String[] { "DST", "AT", "CT" };
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// The restriction count is taken from the card product after the base initialization has
		// set up product and connection.
		super.initialize();
		// initialize the restriction count
		setRestrictionCount(getCardProduct().getGlobalRestriction(
				getCardConnection()));
	}

}
