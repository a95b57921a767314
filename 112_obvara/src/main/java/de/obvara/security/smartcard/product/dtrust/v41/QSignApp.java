package de.obvara.security.smartcard.product.dtrust.v41;

import de.obvara.security.smartcard.app.common.GenericQSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import jakarta.annotation.PostConstruct;

/**
 * Implementation of the {@link QSignApp} for specific application structure for
 * the D-Trust PKCS#15 card applications.
 *
 */
public class QSignApp extends GenericQSignApp implements IQSignApplication {

	/**
	 * RSA signs raw input with PSS output under environment 25, and ECDSA uses environment 33; any
	 * other algorithm returns null.
	 */
	protected IMechanism detectMechanism() throws CardApplicationException {
		String encryptionAlgorithmName = getEncryptionAlgorithmName();
		if ("RSA".equals(encryptionAlgorithmName)) {
			Mechanism tmpMech = new Mechanism();
			tmpMech.setHashAlgorithmNames("SHA256");
			tmpMech.setId("dst");
			tmpMech.setOperation("DST");
			tmpMech.setInputEncodingAlgorithmName("Raw");
			tmpMech.setOutputEncodingAlgorithmName("PSS");
			tmpMech.setSecurityEnvironment(25);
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
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

	/**
	 * Do all the initialization that needs to be done before this object becomes
	 * useable.
	 * <p>
	 * This, most often contains information gathering from the card and reading
	 * certificates.
	 *
	 * @throws CardApplicationException
	 */
	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// The superclass runs first; the supported hash algorithms are then limited to SHA-256 to
		// match both mechanisms.
		super.initialize();
		setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_SHA256);
	}

}
