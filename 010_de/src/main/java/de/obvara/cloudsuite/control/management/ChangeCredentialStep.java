/*
 * Changes the PIN of a smartcard credential. The base step opens the card, asks the card product
 * for a change-credential application and passes it here, where it is given the credential's PIN
 * info before changeCredential runs.
 */
package de.obvara.cloudsuite.control.management;

import de.obvara.security.device.ICredential;
import de.obvara.security.smartcard.app.common.IChangeCredentialApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class ChangeCredentialStep extends CredentialManagementStep<IChangeCredentialApplication> {

	public ChangeCredentialStep(ICredential credential, CredentialManagementControl activity) {
		super(credential, activity);
	}

	@Override
	protected Class<IChangeCredentialApplication> getCardApplicationType() {
		return IChangeCredentialApplication.class;
	}

	@Override
	protected void process(IChangeCredentialApplication application) throws CardApplicationException {
		application.setPinInfo(getPinInfo());
		application.changeCredential();
	}

}
