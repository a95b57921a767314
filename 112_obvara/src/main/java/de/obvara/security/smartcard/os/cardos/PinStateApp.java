package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Reports PIN states for CardOS cards, recognising a transport PIN only on PINs that live in
 * DF.QES.
 */
public class PinStateApp extends AbstractPinStateApp {

	/**
	 * Null until the first check that reads the card; afterwards holds the transport PIN result
	 * for the lifetime of this instance.
	 */
	private Boolean cacheTransportPinActive = null;

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		// Reset PINs are never reported as transport PINs; their state stays unknown.
		if (pinInfo.isResetPinInfo()) {
			return new PinStateUnknown(pinInfo, pinInfo.getResettingPinInfo() != null);
		}
		// Any failure while probing (including a missing DF.QES mapping) falls through to the
		// unknown state instead of propagating.
		try {
			CardFileSelector fsDfQes = getCardInfo().lookupFileSelector("DF.QES");
			if (fsDfQes != null && fsDfQes.equals(pinInfo.getDirectory())) {
				if (isQSigTransportPinActive()) {
					return new PinStateTransport(pinInfo);
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return new PinStateUnknown(pinInfo, pinInfo.getResettingPinInfo() != null);
	}

	protected boolean isQSigTransportPinActive()
			throws CardApplicationException {
		if (cacheTransportPinActive != null) {
			return cacheTransportPinActive;
		}
		try {
			CardFileSelector fsEfQesTransportPinState = getCardInfo()
					.lookupFileSelector("EF.QES_TRANSPORT_PIN_STATE");
			byte[] pinState = getFileSystem().readRecordCached(
					fsEfQesTransportPinState, 0);
			// Defaults to active once the record is read, so that a record of only zero bytes, or
			// an empty record, counts as transport PIN active; a failed read caches nothing.
			cacheTransportPinActive = Boolean.TRUE;
			// A single nonzero byte anywhere in the record means the transport PIN is no longer
			// active; for example {0,0,1} gives false.
			for (int i = 0; i < pinState.length; i++) {
				if (pinState[i] != 0) {
					cacheTransportPinActive = Boolean.FALSE;
					break;
				}
			}
		} catch (CardFileNotFoundException e) {
			// A card without the transport PIN state file is treated as having no transport PIN.
			cacheTransportPinActive = Boolean.FALSE;
		}
		return cacheTransportPinActive;
	}

}
