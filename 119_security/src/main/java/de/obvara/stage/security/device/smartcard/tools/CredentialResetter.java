/*
 * Resets a PIN using its resetting credential. The secret arg is the resetting PIN and the
 * new-secret arg is the replacement; on success it calls ok(), and the connection is released in a
 * finally block.
 */
package de.obvara.stage.security.device.smartcard.tools;

import de.obvara.security.smartcard.app.common.IResetCredentialApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.factory.IFactory;

public class CredentialResetter extends CommonCredentialProcessor implements
		ICredentialResetter {

	public CredentialResetter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicModifyCredential() throws Exception {
		IResetCredentialApplication cardApplication = null;
		try {
			cardApplication = createCardApplication(IResetCredentialApplication.class);
			IPinInfo pinInfo = getPinInfo(cardApplication
					.getSupportedPinInfos());
			if (pinInfo == null) {
				return;
			}
			// The PIN must name a resetting credential; otherwise the method fails before any card
			// command is sent.
			if (pinInfo.getResettingPinInfo() == null) {
				throw new CredentialProcessorException(
						"Referenced credential doesn't have a resetting credential");
			}
			cardApplication.setPinInfo(pinInfo);
			cardApplication.setResettingPin(getSecret());
			cardApplication.setNewPin(getNewSecret());
			cardApplication.resetCredential();
			ok();
		} finally {
			releaseConnection(cardApplication);
		}
	}

}
