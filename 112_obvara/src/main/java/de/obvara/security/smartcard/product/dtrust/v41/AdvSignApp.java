/*
 * Configures the advanced-signature application with a mechanism chosen from the key's encryption
 * algorithm name, and with the card paths it works in.
 */
package de.obvara.security.smartcard.product.dtrust.v41;

import de.obvara.security.smartcard.app.common.GenericAdvSignApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

public class AdvSignApp extends GenericAdvSignApp {

	/**
	 * RSA gives SHA256 with DigestInfo input and security environment 37. ECDSA gives SHA256 with
	 * environment 33 and no encodings set. Any other name, null included, returns null.
	 */
	protected IMechanism detectMechanism() throws CardApplicationException {
		String encryptionAlgorithmName = getEncryptionAlgorithmName();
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
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	protected CardFileSelector getDefaultApplicationPath() {
		// The cast assumes the card product is a Pkcs15CardProduct and throws ClassCastException
		// otherwise; that product's application path is the default.
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

}
