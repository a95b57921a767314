/*
 * Gives the decryption application a CT mechanism chosen from the key's encryption algorithm name,
 * plus the key and application directories it works in.
 */
package de.obvara.security.smartcard.product.dtrust.v41;

import de.obvara.security.smartcard.app.common.GenericDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * Implementation of the {@link DecryptApp} for specific application
 * structure for the D-Trust PKCS#15 card applications.
 *
 */
public class DecryptApp extends GenericDecryptApp {

	protected IMechanism detectMechanism() throws CardApplicationException {
		// No hash algorithm is set, unlike in the signing mechanisms. RSA uses security
		// environment 49 with no output encoding, ECDSA uses environment 33, and any other or null
		// name returns null.
		String encryptionAlgorithmName = getEncryptionAlgorithmName();
		if ("RSA".equals(encryptionAlgorithmName)) {
			Mechanism tmpMech = new Mechanism();
			tmpMech.setId("ct");
			tmpMech.setOperation("CT");
			tmpMech.setOutputEncodingAlgorithmName(null);
			tmpMech.setSecurityEnvironment(49);
			return tmpMech;
		}
		if ("ECDSA".equals(encryptionAlgorithmName)) {
			Mechanism tmpMech = new Mechanism();
			tmpMech.setId("ct");
			tmpMech.setOperation("CT");
			tmpMech.setSecurityEnvironment(33);
			return tmpMech;
		}
		return null;
	}

	protected CardFileSelector getAuthenticationPath() {
		// Operations run in the directory of the cardholder certificate's private key.
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	protected CardFileSelector getDefaultApplicationPath() {
		// The cast requires the card product to be a Pkcs15CardProduct.
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

}
