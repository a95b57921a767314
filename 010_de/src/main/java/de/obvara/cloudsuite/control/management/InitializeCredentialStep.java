/*
 * Initializes a smartcard credential. The base step opens the card and supplies an
 * initialize-credential application, which is given the credential's PIN info before
 * initializeCredential runs.
 */
package de.obvara.cloudsuite.control.management;

import de.obvara.security.device.ICredential;
import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class InitializeCredentialStep extends CredentialManagementStep<IInitializeCredentialApplication> {

	public InitializeCredentialStep(ICredential credential, CredentialManagementControl parent) {
		super(credential, parent);
	}

	@Override
	protected Class<IInitializeCredentialApplication> getCardApplicationType() {
		return IInitializeCredentialApplication.class;
	}

	@Override
	protected void process(IInitializeCredentialApplication cardApplication)
			throws CardApplicationException {
		cardApplication.setPinInfo(getPinInfo());
		cardApplication.initializeCredential();
	}

}
