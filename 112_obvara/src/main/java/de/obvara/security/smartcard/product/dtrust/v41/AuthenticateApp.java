/*
 * Supplies the authentication application with a mechanism built fresh on each call and picked by
 * encryption algorithm name, plus the key and application directories.
 */
package de.obvara.security.smartcard.product.dtrust.v41;

import de.obvara.security.smartcard.app.common.GenericAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * Implementation of the {@link AuthenticateApp} for specific application
 * structure for the D-Trust PKCS#15 card applications.
 *
 */
public class AuthenticateApp extends GenericAuthenticateApp {

	protected IMechanism detectMechanism() throws CardApplicationException {
		// The name is compared through the literal's equals, so a null name falls through to the
		// null result instead of throwing.
		String encryptionAlgorithmName = getEncryptionAlgorithmName();
		// RSA keys sign a DigestInfo-encoded SHA256 input under security environment 37. ECDSA
		// keys use SHA256 under environment 33 with no input or output encoding set.
		if ("RSA".equals(encryptionAlgorithmName)) {
			Mechanism tmpMech = new Mechanism();
			tmpMech.setHashAlgorithmNames("SHA256");
			tmpMech.setId("dst");
			tmpMech.setOperation("DST");
			tmpMech.setInputEncodingAlgorithmName("DigestInfo");
			tmpMech.setOutputEncodingAlgorithmName(null);
			tmpMech.setSecurityEnvironment(37);
			return tmpMech;
		}
		if ("ECDSA".equals(encryptionAlgorithmName)) {
			Mechanism tmpMech = new Mechanism();
			tmpMech.setHashAlgorithmNames("SHA256");
			tmpMech.setId("dst");
			tmpMech.setOperation("DST");
			tmpMech.setSecurityEnvironment(33);
			return tmpMech;
		}
		return null;
	}

	protected CardFileSelector getAuthenticationPath() {
		// Authentication happens in the directory that holds the cardholder certificate's private
		// key.
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	protected CardFileSelector getDefaultApplicationPath() {
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

}
