package de.obvara.security.smartcard.app.common;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.ECPublicKey;
import java.security.spec.EllipticCurve;
import java.security.spec.X509EncodedKeySpec;

/**
 * A decrypt application for card operations based on simple decryption command
 * sets as found in many national standards.
 */
public class GenericDecryptApp extends AbstractDecryptApp {

	/**
	 * {@inheritDoc}
	 * <p>
	 * We collect all information here to get through the very basic handshake
	 * sequence necessary to setup the actual commands (MSE). (See
	 * {@link #basicDecryptEcdsa(byte[], IMechanism)} or
	 * {@link #basicDecryptRsa(byte[], IMechanism)} for that).
	 */
	@Override
	protected byte[] basicDecrypt(byte[] data) throws CardApplicationException {
		// get the private key id and the data to decrypt
		IMechanism mechanism = detectMechanism();
		// The mechanism must be known before the key template is set.
		if (mechanism == null) {
			// we really need a mechanism
			throw new CardApplicationException("no mechanism found");
		}
		// we must set the key first
		cmdMseSetTemplate(mechanism, getCardHolderCertificate()
				.getPrivateKeyInfo().getReference());
		//
		String encryptionAlgorithmName = getEncryptionAlgorithmName();
		// For EC keys the algorithm name reported is ECDSA, so that name selects the key agreement
		// path.
		if ("RSA".equals(encryptionAlgorithmName)) {
			// ok, we have this algorithm
			return basicDecryptRsa(data, mechanism);
		} else if ("ECDSA".equals(encryptionAlgorithmName)) {
			// ok, we have this algorithm
			return basicDecryptEcdsa(data, mechanism);
		} else {
			throw new CardApplicationException("encryption algorithm "
					+ encryptionAlgorithmName + " not supported");
		}
	}

	/**
	 * Create the ECDSA "decipher" command.
	 * 
	 * @param data
	 *            The data to decrypt.
	 * 
	 * @return The decrypted data.
	 * 
	 * @throws CardApplicationException
	 */
	protected byte[] basicDecryptEcdsa(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		// Only the decipher command is supported for EC keys.
		if ("CT".equals(mechanism.getOperation())) {
			// use decipher command
			return basicDecryptEcdsaCT(data, mechanism);
		}
		throw new CardApplicationException("mechanism "
				+ mechanism.getOperation() + " not supported");
	}

	/**
	 * Create the ECDSA "decipher" command using the uncompressed point of the
	 * given X.509 encoded public key.
	 * 
	 * @param data
	 *            The X.509 encoded public key.
	 * 
	 * @return The data returned by the card.
	 * 
	 * @throws CardApplicationException
	 */
	protected byte[] basicDecryptEcdsaCT(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		//
		try {
			// Uses the BouncyCastle provider explicitly, so it must be registered or
			// GeneralSecurityException is raised and rethrown with only its message.
			KeyFactory factory = KeyFactory.getInstance("EC", "BC");
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(data);
			ECPublicKey publicKey = (ECPublicKey) factory
					.generatePublic(x509KeySpec);
			// The curve is needed to size the coordinates of the uncompressed point encoding.
			EllipticCurve curve = publicKey.getParams()
					.getCurve();
			//
			byte[] ctlsKeyData = EcTools.encodeECPointX9Uncompressed(curve,
					publicKey.getW());
			//
			// The card result is returned as is, with no envelope removed.
			return cmdPsoDecipher(ctlsKeyData, 0, 0).getData();
		} catch (GeneralSecurityException e) {
			throw new CardApplicationException(e.getMessage());
		}
	}

	/**
	 * Create the actual "decrypt" command.
	 * 
	 * @param data
	 *            The data to decrypt.
	 * 
	 * @param mechanism
	 *            The mechanism to be used.
	 * 
	 * @return The decrypted data.
	 * 
	 * @throws CardApplicationException
	 */
	protected byte[] basicDecryptRsa(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		// The DST and AT helpers always throw, so only CT can return a value.
		if ("DST".equals(mechanism.getOperation())) {
			// use compute digital signature command
			basicDecryptRsaDST(mechanism);
		} else if ("AT".equals(mechanism.getOperation())) {
			// use internal authenticate command
			basicDecryptRsaAT(mechanism);
		} else if ("CT".equals(mechanism.getOperation())) {
			// use decipher command
			return basicDecryptRsaCT(data, mechanism);
		}
		throw new CardApplicationException("mechanism "
				+ mechanism.getOperation() + " not supported");
	}

	/**
	 * Create the RSA "decrypt" command using 'Internal Authenticate'.
	 */
	protected void basicDecryptRsaAT(IMechanism mechanism)
			throws CardApplicationException {
		throw new CardApplicationException("mechanism "
				+ mechanism.getOperation() + " not supported");
	}

	/**
	 * Create the RSA "decrypt" command using 'Decipher'. For this command we
	 * are expected to provide a PKCS#1 type2 envelope.
	 */
	protected byte[] basicDecryptRsaCT(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		// The card output still carries the type 2 envelope, which createPSOOutput processes
		// according to the mechanism.
		byte[] baDerived = cmdPsoDecipher(data, 0, 0).getData();
		return createPSOOutput(baDerived, mechanism);
	}

	/**
	 * Create the RSA "decrypt" command using 'Compute Digital Signature'.
	 */
	protected void basicDecryptRsaDST(IMechanism mechanism)
			throws CardApplicationException {
		throw new CardApplicationException("mechanism "
				+ mechanism.getOperation() + " not supported");
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation returns
	 * <ul>
	 * <li>CT</li>
	 * <li>DST (if supported by card)</li>
	 * </ul>
	 */
	@Override
	protected String[] getMechanismPrecedence() {
		// Decipher is preferred; DST is listed second.
		return new String[] { "CT", "DST" };
	}

}
