package de.obvara.security.smartcard.app.common;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

import org.bouncycastle.util.Arrays;

/**
 * A generic authentication app for card operations based on simple
 * signature command sets as found in many national standards.
 * <p>
 * In contrast to a standard {{ISignApplication}} this one doesn't do any PKCS#1
 * or PSS envelopes.
 */
public class GenericAuthenticateApp extends AbstractAuthenticateApp {

	/**
	 * {@inheritDoc}
	 * 
	 * {@link #sign(byte[])} doesn't do any PKCS#1 or PSS envelopes but passes
	 * the data to basicSign for encoding according to the card type
	 * 
	 * We collect all information here to get through the very basic handshake
	 * sequence necessary to setup the actual commands (MSE). (See
	 * {@link #basicSignEcdsa( byte[], IMechanism)} or
	 * {@link #basicSignRsa(byte[], IMechanism)} for that).
	 */
	@Override
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		// get the private key id and the data to sign
		IMechanism mechanism = detectMechanism();
		// The mechanism must be known before the key template is set, because the template depends
		// on it.
		if (mechanism == null) {
			// we really need a mechanism
			throw new CardApplicationException("no mechanism found");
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
	 * Create the actual "sign" command.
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
	 * Create the ECDSA "sign" command using 'Internal Authenticate'.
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
		// get a hint (requirement?) about the expected size from the card key.
		int keySizeBytes = getCardHolderCertificate().getKeyBitSize() / 8;
		// Unlike the signing app the data is not parsed as a digest; the raw input is truncated to
		// key size in bytes, keeping its leading bytes.
		if (data.length > keySizeBytes) {
			// the card hash is greater than the supported digest for this key
			// truncate the hash data
			data = Arrays.copyOf(data, keySizeBytes);
		}
		// The concatenated r and s from the card are wrapped into a DER signature.
		byte[] resp = cmdInternalAuthenticate(data, 0).getData();
		// the signature value (r and s) is concatenated in the card
		// response. Construct the valid signature structure
		return EcdsaTools.encodeDerSigValue(resp,
				getCardHolderCertificate().getPublicKey());
	}

	/**
	 * Create the ECDSA "sign" command using 'Compute Digital Signature'.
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
		// get a hint (requirement?) about the expected size from the card key.
		// (same as for AT)
		int keySizeBytes = getCardHolderCertificate().getKeyBitSize() / 8;
		// Same truncation rule as the AT variant: raw input longer than the key size in bytes is
		// cut.
		if (data.length > keySizeBytes) {
			// the card hash is greater than the supported digest for this key
			// truncate the hash data
			data = Arrays.copyOf(data, keySizeBytes);
		}
		byte[] resp = cmdPsoComputeDigitalSignature(data).getData();
		// the signature value (r and s) is concatenated in the card
		// response. (same as for AT).
		// Construct the valid signature structure
		return EcdsaTools.encodeDerSigValue(resp,
				getCardHolderCertificate().getPublicKey());
	}

	/**
	 * Create the actual "sign" command.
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
		// CT is the only RSA path that adds padding; DST and AT pass the data as given.
		if ("DST".equals(mechanism.getOperation())) {
			// use compute digital signature command
			return basicSignRsaDST(data, mechanism);
		} else if ("AT".equals(mechanism.getOperation())) {
			// use internal authenticate command
			return basicSignRsaAT(data, mechanism);
		} else if ("CT".equals(mechanism.getOperation())) {
			// use decipher command
			return basigSignRsaCT(data, mechanism);
		}
		throw new CardApplicationException("mechanism "
				+ mechanism.getOperation() + " not supported");
	}

	/**
	 * Create the RSA "sign" command using 'Internal Authenticate'.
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
		// Expected response length is the key size in bytes.
		int keySizeBytes = getCardHolderCertificate().getKeyBitSize() / 8;
		return cmdInternalAuthenticate(data, keySizeBytes).getData();
	}

	/**
	 * Create the RSA "sign" command using 'Compute Digital Signature'. The
	 * data is passed to the card unchanged.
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
		// Data is sent unchanged; the caller must supply exactly what the card expects.
		return cmdPsoComputeDigitalSignature(data).getData();
	}

	/**
	 * Create the RSA "sign" command using 'Decipher'. For this command the card
	 * will expect a PKCS#1 type1 envelope.
	 * 
	 * @param data
	 *            The data to sign.
	 * 
	 * @return The signatute.
	 * 
	 * @throws CardApplicationException
	 */
	protected byte[] basigSignRsaCT(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		// Decipher is used for signatures as well. Emulate by creating a pkcs1
		// envelope.
		PKCS1Type1Encoding encodingSpi = new PKCS1Type1Encoding();
		// Padded to the full key length so the card decipher produces a valid RSA signature block.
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
	 * {@inheritDoc}
	 * <p>
	 * This implementation returns
	 * <ul>
	 * <li>AT</li>
	 * <li>DST (if supportet by card)</li>
	 * <li>CT</li>
	 * </ul>
	 */
	@Override
	protected String[] getMechanismPrecedence() {
		// For authentication AT is preferred over DST, the reverse of the signing app.
		return new String[] { "AT", "DST", "CT" };
	}

}
