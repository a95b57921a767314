/*
 * Changes a PIN after first opening a PACE channel with the CAN PIN info, on both the literal path
 * and the SPE path.
 */
package de.obvara.security.smartcard.product.dtrust.v5x;

import de.obvara.security.smartcard.app.common.AbstractChangeCredentialApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tr3110.pace.PaceTools;

public class ChangeCredentialApp extends AbstractChangeCredentialApp {

	@Override
	protected void basicChangeCredentialLiteral(Secret oldPin, Secret newPin) throws CardApplicationException {
		// The channel is opened before the inherited change so that the change commands follow it;
		// if opening fails, the exception propagates and no change is attempted.
		PaceTools.establishPaceChannel(getCardConnection(), getAuthenticationPath(), getPinInfoCAN(), null, null, null);
		super.basicChangeCredentialLiteral(oldPin, newPin);
	}

	@Override
	protected void basicChangeCredentialSpe() throws CardApplicationException {
		PaceTools.establishPaceChannel(getCardConnection(), getAuthenticationPath(), getPinInfoCAN(), null, null, null);
		super.basicChangeCredentialSpe();
	}

	@Override
	public boolean isSupportedSPE() {
		try {
			return super.isSupportedSPE() && !PaceTools.getPaceApplication(getCardConnection()).isNative();
		} catch (CardApplicationException e) {
			return false;
		}
	}

}
