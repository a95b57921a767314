/*
 * Qualified-signature application for this card that adds PACE to the generic one. Authentication
 * opens a PACE channel with the CAN, then the superclass checks the PIN. Initialization picks the
 * digest list from the card's signature restriction, and the signing mechanism follows the key
 * algorithm.
 */
package de.obvara.security.smartcard.product.dtrust.v5x;

import de.obvara.security.smartcard.app.common.GenericQSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.tr3110.pace.PaceTools;

import jakarta.annotation.PostConstruct;

import java.util.Arrays;
import java.util.Collection;

/**
 * An application abstraction class for the {@link IQSignApplication} role.
 */
public class QSignApp extends GenericQSignApp implements IQSignApplication {

	public static final Collection<String> DIGEST_ALGORITHMS_STANDARD = Arrays
			.asList(new String[] { "SHA-512" });

	public static final Collection<String> DIGEST_ALGORITHMS_MULTI = Arrays
			.asList(new String[] { "SHA-384" });

	/**
	 * PACE must come first so that the superclass PIN step runs over the channel; the CAN is the
	 * only secret passed.
	 */
	@Override
	protected void basicAuthenticate(CardFileSelector dir)
			throws CardApplicationException {
		// PACE channel using the CAN
		PaceTools.establishPaceChannel(getCardConnection(),
				getAuthenticationPath(), getPinInfoCAN(), null, null, null);
		// PIN
		super.basicAuthenticate(dir);
	}

	/**
	 * RSA gets SHA-512 with raw input and PSS output, ECDSA gets SHA-384, and any other algorithm
	 * name yields null.
	 */
	protected IMechanism detectMechanism() throws CardApplicationException {
		String encryptionAlgorithmName = getEncryptionAlgorithmName();
		if ("RSA".equals(encryptionAlgorithmName)) {
			Mechanism tmpMech = new Mechanism();
			tmpMech.setHashAlgorithmNames("SHA-512");
			tmpMech.setId("dst");
			tmpMech.setSecurityEnvironment(getDefaultRestrictionCount());
			tmpMech.setOperation("DST"); //$NON-NLS-1$
			tmpMech
					.setInputEncodingAlgorithmName("Raw");
			tmpMech.setOutputEncodingAlgorithmName("PSS");
			tmpMech
					.setSecurityEnvironment(27);
			return tmpMech;
		} else if ("ECDSA".equals(encryptionAlgorithmName)) {
			Mechanism tmpMech = new Mechanism();
			tmpMech.setHashAlgorithmNames("SHA-384");
			tmpMech.setId("dst");
			tmpMech.setOperation("DST"); //$NON-NLS-1$
			tmpMech
					.setSecurityEnvironment(34);
			return tmpMech;
		}
		return null;
	}

	/**
	 * PACE targets the directory of the cardholder certificate's private key.
	 */
	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate()
				.getPrivateKeyInfo().getDirectory();
	}

	/**
	 * The path to the Application DF
	 * 
	 * @return The path to the Application DF
	 */
	protected CardFileSelector getDefaultApplicationPath() {
		// Throws ClassCastException if the card product is not a PKCS#15 product.
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

	@PostConstruct
	@Override
	public void initialize() throws CardApplicationException {
		super.initialize();
		// Restriction 1 selects SHA-512 only; any other value, unknown ones included, selects
		// SHA-384.
		int restriction = getCardProduct().getQSigRestriction(
				getCardConnection());
		if (restriction == 1) {
			setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_STANDARD);
		} else {
			// tolerant in case an unknown implementation
			setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_MULTI);
		}
	}

	@Override
	public boolean isSupportedSPE() {
		try {
			// Requires superclass support and a non-native PACE application; an error while
			// looking up the PACE application counts as unsupported.
			return super.isSupportedSPE()
					&& !PaceTools.getPaceApplication(getCardConnection())
							.isNative();
		} catch (CardApplicationException e) {
			return false;
		}
	}

}
