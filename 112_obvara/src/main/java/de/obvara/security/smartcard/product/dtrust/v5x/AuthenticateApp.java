/*
 * Authentication application in which each basic authentication first opens a PACE channel with
 * the CAN PIN info and then runs the inherited flow. The signing mechanism is chosen from the
 * key's algorithm name.
 */
package de.obvara.security.smartcard.product.dtrust.v5x;

import de.obvara.security.smartcard.app.common.GenericAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.tr3110.pace.PaceTools;

public class AuthenticateApp extends GenericAuthenticateApp {

	@Override
	protected void basicAuthenticate(CardFileSelector file) throws CardApplicationException {
		// Opened before the inherited authentication so that its commands run after the channel
		// exists; no PIN bytes are passed, and a failure here propagates before any authentication
		// is attempted.
		PaceTools.establishPaceChannel(getCardConnection(), getAuthenticationPath(), getPinInfoCAN(), null, null, null);

		// do the standard
		super.basicAuthenticate(file);
	}

	/**
	 * RSA yields DigestInfo input, no output encoding and environment 0x25; ECDSA yields SHA384
	 * and environment 0x22; any other name gives null.
	 */
	protected IMechanism detectMechanism() throws CardApplicationException {
		String algorithm = getEncryptionAlgorithmName();
		if ("RSA".equals(algorithm)) {
			Mechanism tmpMech = new Mechanism();
			tmpMech.setHashAlgorithmNames("SHA256");
			tmpMech.setId("dst");
			tmpMech.setOperation("DST");
			tmpMech.setInputEncodingAlgorithmName("DigestInfo");
			tmpMech.setOutputEncodingAlgorithmName(null);
			tmpMech.setSecurityEnvironment(0x25);
			return tmpMech;
		} else if ("ECDSA".equals(algorithm)) {
			Mechanism tmpMech = new Mechanism();
			tmpMech.setHashAlgorithmNames("SHA384");
			tmpMech.setId("dst");
			tmpMech.setOperation("DST");
			tmpMech.setSecurityEnvironment(0x22);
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
	 * SPE is reported as supported only when the superclass allows it and the PACE application is
	 * not native; a failed lookup reports false.
	 */
	@Override
	public boolean isSupportedSPE() {
		try {
			return super.isSupportedSPE() && !PaceTools.getPaceApplication(getCardConnection()).isNative();
		} catch (CardApplicationException e) {
			return false;
		}
	}

}
