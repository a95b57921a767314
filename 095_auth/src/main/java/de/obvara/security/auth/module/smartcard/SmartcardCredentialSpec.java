/*
 * Carries the smartcard label and the privateUi flag, fixed at construction, which decides whether
 * the context redirects or uses an input stage.
 */
package de.obvara.security.auth.module.smartcard;

import de.obvara.aaa.authenticate.impl.CommonCredentialSpec;

/**
 * A {@link CommonCredentialSpec} for a Smartcard.
 *
 */
public class SmartcardCredentialSpec extends CommonCredentialSpec {

	private final boolean privateUi;

	public SmartcardCredentialSpec(String label, boolean privateUi) {
		super(label);
		this.privateUi = privateUi;
	}

	public boolean isPrivateUi() {
		return privateUi;
	}

}
