/*
 * Determines a PIN's state on this card product. It selects the PIN's directory, sends the Gematik
 * GET PIN STATUS command for the PIN reference and maps the response status words to PinState
 * subclasses. Reset PINs are reported active without contacting the card. A failed directory
 * selection reports the PIN as not available.
 */
package de.obvara.security.smartcard.product.dtrust.v6x;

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
import de.obvara.security.smartcard.os.gematik.g2.GematikGetPinStatus;

public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp() {
		super();
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		PinState pinState;

		// Reset PINs carry -1 in place of the retry counter that a 63Cx response would supply.
		if (pinInfo.isResetPinInfo()) {
			pinState = new PinStateActive(pinInfo, -1);
			return pinState;
		}

		// select the directory the PIN belongs to
		try {
			// Any exception during selection yields PinStateNotAvailable, so the status command is
			// sent only once the PIN's directory is selected.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable(pinInfo);
		}

		GematikGetPinStatus cmd = getCommand(GematikGetPinStatus.class);
		RequestAPDU requestAPDU = cmd.create(pinInfo.getReference());
		ResponseAPDU responseAPDU = transmit(requestAPDU);
		// The status words are compared as ints in a fixed order, and only the pairs below are
		// interpreted.
		int sw1 = responseAPDU.getSw1();
		int sw2 = responseAPDU.getSw2();
		// 62c1 / 62c7: transport state
		if ((sw1 == 0x62) && ((sw2 == 0xc1) || (sw2 == 0xc7))) {
			pinState = new PinStateTransport(pinInfo);
			return pinState;
		}
		// 62d0: PIN not available
		if ((sw1 == 0x62) && (sw2 == 0xd0)) {
			pinState = new PinStateNotAvailable(pinInfo);
			return pinState;
		}
		// 6a88: referenced data not found
		if ((sw1 == 0x6a) && (sw2 == 0x88)) {
			pinState = new PinStateNotAvailable(pinInfo);
			return pinState;
		}
		// 63cx: status is counter = (sw2 & 0x0f)
		if ((sw1 == 0x63) && ((sw2 & 0xf0) == 0xc0)) {
			int cnt = sw2 & 0x0f;
			if (cnt == 0) {
				pinState = new PinStateLocked(pinInfo);
				return pinState;
			} else {
				pinState = new PinStateActive(pinInfo, cnt);
				return pinState;
			}
		}
		// Any other status, including 9000, falls through to PinStateUnknown.
		return new PinStateUnknown(pinInfo);
	}
}
