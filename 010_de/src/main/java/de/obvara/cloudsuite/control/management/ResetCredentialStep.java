/*
 * Resets a smartcard credential. The base step opens the card and supplies a reset-credential
 * application, which receives the credential's PIN info before resetCredential runs.
 */
package de.obvara.cloudsuite.control.management;

import de.obvara.security.device.ICredential;
import de.obvara.security.smartcard.app.common.IResetCredentialApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class ResetCredentialStep extends CredentialManagementStep<IResetCredentialApplication> {

	public ResetCredentialStep(ICredential credential, CredentialManagementControl parent) {
		super(credential, parent);
	}

	@Override
	protected Class<IResetCredentialApplication> getCardApplicationType() {
		return IResetCredentialApplication.class;
	}

	@Override
	protected void process(IResetCredentialApplication cardApplication)
			throws CardApplicationException {
		cardApplication.setPinInfo(getPinInfo());
		cardApplication.resetCredential();
	}

}
