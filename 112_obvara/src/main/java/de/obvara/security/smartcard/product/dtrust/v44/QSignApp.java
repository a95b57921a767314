/*
 * Signature application that picks a signing mechanism from the key's algorithm name and limits
 * the supported hash algorithms after initialisation.
 */
package de.obvara.security.smartcard.product.dtrust.v44;

import de.obvara.security.smartcard.app.common.GenericQSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import jakarta.annotation.PostConstruct;

public class QSignApp extends GenericQSignApp implements IQSignApplication {

	/**
	 * Builds a new Mechanism on each call. RSA keys get Raw input, PSS output encoding and
	 * security environment 0x19. ECDSA keys get environment 0x21 with no encodings set. Any other
	 * algorithm name, including null, yields null.
	 */
	protected IMechanism detectMechanism() throws CardApplicationException {
		String algorithm = getEncryptionAlgorithmName();
		if ("RSA".equals(algorithm)) {
			Mechanism tmpMech = new Mechanism();
			tmpMech.setHashAlgorithmNames("SHA256");
			tmpMech.setId("dst");
			tmpMech.setOperation("DST");
			tmpMech.setInputEncodingAlgorithmName("Raw");
			tmpMech.setOutputEncodingAlgorithmName("PSS");
			tmpMech.setSecurityEnvironment(0x19);
			return tmpMech;
		} else if ("ECDSA".equals(algorithm)) {
			Mechanism tmpMech = new Mechanism();
			tmpMech.setHashAlgorithmNames("SHA256");
			tmpMech.setId("dst");
			tmpMech.setOperation("DST");
			tmpMech.setSecurityEnvironment(0x21);
			return tmpMech;
		}
		return null;
	}

	/**
	 * Takes the directory from the card-holder certificate's private key info, so that certificate
	 * must be available before this is called.
	 */
	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	protected CardFileSelector getDefaultApplicationPath() {
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// Runs after super.initialize, so this setting overrides any hash list the superclass set.
		setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_SHA256);
	}

}
