/*
 * Carries the PIN label plus two flags fixed at construction, set in PinAuthenticationModule.init,
 * that steer how PinAuthenticationContext asks for the PIN.
 */
package de.obvara.security.auth.module.pin;

import de.obvara.aaa.authenticate.impl.CommonCredentialSpec;

/**
 * A {@link CommonCredentialSpec} for a pin.
 *
 */
public class PinCredentialSpec extends CommonCredentialSpec {

	private final boolean outOfBand;

	private final boolean privateUi;

	public PinCredentialSpec(String label, boolean outOfBand, boolean privateUi) {
		super(label);
		this.outOfBand = outOfBand;
		this.privateUi = privateUi;
	}

	public boolean isOutOfBand() {
		return outOfBand;
	}

	public boolean isPrivateUi() {
		return privateUi;
	}

}
