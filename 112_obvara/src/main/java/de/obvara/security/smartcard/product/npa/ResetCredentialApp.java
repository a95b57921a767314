/*
 * Resets a PIN only through the SPE path. resetCredential checks SPE support, opens a PACE channel
 * authenticated with the PIN's resetting PIN info and lets the base class begin its transaction.
 * It then selects the PIN's directory and sends a reset retry counter command. Without SPE support
 * it throws SpeRequiredException.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractResetCredentialApp;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.tr3110.pace.IPaceApplication;
import de.obvara.tr3110.pace.PaceTools;

/**
 * Implements the pin resetting of NPA cards.
 */
public class ResetCredentialApp extends AbstractResetCredentialApp {

	@Override
	protected void basicBeginTransaction() throws CardApplicationException {
		byte[] discretionaryData;
		String chatId = null;
		// An empty PIN id selects signature-terminal discretionary data and an empty CHAT id; any
		// other id passes null for both.
		if ("".equals(getPinInfo().getId())) {
			discretionaryData = IPaceApplication.DD_SIGNATURE_TERMINAL;
			chatId = "";
		} else {
			discretionaryData = null;
		}
		final IPinInfo pukPinInfo = getPinInfo().getResettingPinInfo();
		PaceTools.establishPaceChannel(getCardConnection(), getPinInfo().getDirectory(), pukPinInfo, null, chatId,
				discretionaryData);
		// The PACE channel is established before the base transaction begins.
		super.basicBeginTransaction();
	}

	/**
	 * Reset the pin with SPE option enabled
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicResetCredentialSpe() throws CardApplicationException {
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		cmdResetRetryCounter(getPinInfo());
	}

	public void resetCredential() throws CardApplicationException {
		if (isSupportedSPE()) {
			// The transaction is begun here, so the directory selection and the reset run over the
			// PACE channel opened in basicBeginTransaction.
			basicBeginTransaction();
			basicResetCredentialSpe();
		} else {
			throw new SpeRequiredException();
		}
	}

}
