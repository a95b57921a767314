/*
 * Base for Card OS credential initialization that tracks whether the QES transport PIN is still
 * active. isQSigTransportPinActive reads record 0 of EF.QES_TRANSPORT_PIN_STATE once and caches
 * the result. markPinsAsInitialized drops that cache and sends an INCREASE by one to the same
 * file, so the next check reads the card again.
 */
package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class CardOsInitializeCredentialApp extends
		AbstractInitializeCredentialApp {

	protected final static Logger Log = LoggerFactory
			.getLogger(CardOsInitializeCredentialApp.class);

	/**
	 * Three-state cache where null means not yet read, so only the first check touches the card.
	 */
	private Boolean cacheTransportPinActive = null;

	protected boolean isQSigTransportPinActive() throws CardApplicationException {
		if (cacheTransportPinActive != null) {
			return cacheTransportPinActive;
		}
		try {
			CardFileSelector fsEfQesTransportPinState = getCardInfo()
					.lookupFileSelector("EF.QES_TRANSPORT_PIN_STATE");
			byte[] pinState = getFileSystem().readRecord(
					fsEfQesTransportPinState, 0);
			// Starts as TRUE once the record is read, so a record of all zero bytes, or an empty
			// record, counts as an active transport PIN; a failed read caches nothing.
			cacheTransportPinActive = Boolean.TRUE;
			for (int i = 0; i < pinState.length; i++) {
				if (pinState[i] != 0x00) {
					cacheTransportPinActive = Boolean.FALSE;
					break;
				}
			}
		} catch (CardFileNotFoundException e) {
			// A card without the state file is treated as having no active transport PIN, and that
			// answer is cached.
			cacheTransportPinActive = Boolean.FALSE;
		}
		return cacheTransportPinActive;
	}

	protected void markPinsAsInitialized() throws CardApplicationException {
		cacheTransportPinActive = null;
		CardFileSelector fsEfQesTransportPinState = getCardInfo()
				.lookupFileSelector("EF.QES_TRANSPORT_PIN_STATE");
		getFileSystem().selectEf(fsEfQesTransportPinState, false);
		CmdIncrease cmdIncrease = getCommand(CmdIncrease.class);
		// File 0 leaves P2 at zero, so the INCREASE addresses the EF selected just above.
		RequestAPDU request = cmdIncrease.create(0, 1);
		sendRequest(cmdIncrease, request);
	}

}
