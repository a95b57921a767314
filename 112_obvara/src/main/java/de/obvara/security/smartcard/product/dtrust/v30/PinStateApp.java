/*
 * Determines the state of one PIN: it selects the PIN's directory, sends a proprietary-class
 * VERIFY with no PIN data, and maps the returned status word pair onto a PinState. Reset PIN
 * entries are answered before any card access. A failed directory selection gives a not-available
 * state, and any status word not matched below gives an unknown state.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNotAvailable;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An application to obtain the PIN state of specific PINs.
 *
 */
public class PinStateApp extends AbstractPinStateApp {

	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		if (pinInfo.isResetPinInfo()) {
			// Reset PIN entries are reported as active with a retry count of -1, and no command is
			// sent to the card for them.
			return new PinStateActive(pinInfo, -1);
		}
		try {
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			// Any exception from the selection, not only a card error, is turned into
			// not-available.
			return new PinStateNotAvailable(pinInfo);
		}

		// proprietary class VERIFY without PIN data to query the PIN status
		RequestAPDU req = new RequestAPDU(0x80, 0x20, 0, pinInfo.getReference());
		req.setLabel("DTrust get PIN status, pin " + pinInfo.getReference());
		ResponseAPDU resp = transmit(req);
		int sw1 = resp.getSw1();
		int sw2 = resp.getSw2();
		if (sw1 == 0x62) {
			if (sw2 == 0xc1) {
				return new PinStateTransport(pinInfo);
			}
		} else if (sw1 == 0x69) {
			if (sw2 == 0x84) {
				return new PinStateTransport(pinInfo);
			}
		} else if (sw1 == 0x63) {
			if (sw2 == 0) {
				return new PinStateLocked(pinInfo);
			}
			// For status word 63Cx the low nibble is taken as the remaining retries: 0x63C2 gives
			// active with 2 retries, while 0x63C0 gives locked.
			if ((sw2 & 0xf0) == 0xc0) {
				int retries = sw2 & 0xf;
				if (retries == 0) {
					return new PinStateLocked(pinInfo);
				}
				return new PinStateActive(pinInfo, retries);
			}
		}
		// Reached for 62 or 69 with any other second byte, and for every other first byte,
		// including a 90 00 answer.
		return new PinStateUnknown(pinInfo);
	}

}
