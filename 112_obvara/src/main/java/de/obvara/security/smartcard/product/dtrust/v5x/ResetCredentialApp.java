/*
 * Resets the PIN retry counter after authenticating with the PUK over a PACE channel toward the
 * authentication path. The secure-entry variant calls the same steps with null secrets.
 */
package de.obvara.security.smartcard.product.dtrust.v5x;

import de.obvara.security.smartcard.app.common.AbstractResetCredentialApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tr3110.pace.PaceTools;

public class ResetCredentialApp extends AbstractResetCredentialApp {

	public ResetCredentialApp() {
		super();
	}

	protected void basicResetCredentialLiteral(Secret resettingPin,
			Secret newPin) throws CardApplicationException {
		// Any PACE failure is wrapped and thrown, so the reset command is never sent without the
		// channel.
		try {
			PaceTools.establishPaceChannel(getCardConnection(),
					getAuthenticationPath(), DTrust5Tools
							.getPinInfoPUK(getCardProduct()), CryptoTools
							.getBytes(resettingPin), null, null);
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
		// commands like reset retry counter need PIN to be selected, so we
		// select the PIN parent DF
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		cmdResetRetryCounter(getPinInfo());
	}

	protected void basicResetCredentialSpe() throws CardApplicationException {
		basicResetCredentialLiteral(null, null);
	}

	@Override
	public boolean isSupportedSPE() {
		try {
			return super.isSupportedSPE()
					&& !PaceTools.getPaceApplication(getCardConnection())
							.isNative();
		} catch (CardApplicationException e) {
			return false;
		}
	}

}
