/*
 * Sets a PIN from its transport PIN. The secret arg is the transport PIN and the new-secret arg
 * gives one or more new values; on success it calls ok() and then releases the connection.
 */
package de.obvara.stage.security.device.smartcard.tools;

import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;

public class CredentialInitializer extends CommonCredentialProcessor implements
		ICredentialInitializer {

	public CredentialInitializer(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicModifyCredential() throws Exception {
		IInitializeCredentialApplication cardApplication = null;
		try {
			cardApplication = createCardApplication(IInitializeCredentialApplication.class);
			IPinInfo pinInfo = getPinInfo(cardApplication
					.getSupportedPinInfos());
			if (pinInfo == null) {
				// With no PIN chosen, the method returns without calling ok().
				return;
			}
			cardApplication.setTransportPin(getSecret());
			Secret[] newSecrets = getNewSecrets();
			// Two or more secrets go in together, e.g. ["1111","2222"] goes to setNewPins; a
			// single value or a one-element list goes to setNewPin.
			if (newSecrets != null && newSecrets.length > 1) {
				cardApplication.setNewPins(newSecrets);
			} else {
				cardApplication.setNewPin(getNewSecret());
			}
			cardApplication.setPinInfo(pinInfo);
			cardApplication.initializeCredential();
			ok();
		} finally {
			releaseConnection(cardApplication);
		}
	}
}
