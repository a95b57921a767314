/*
 * Determines a PIN's state by selecting the PIN's directory, sending a verify command and mapping
 * the response status bytes to a state object.
 */
package de.obvara.security.smartcard.product.dtrust.v34;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNotAvailable;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PinStateApp extends AbstractPinStateApp {

	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		// selecting the df of the PIN
		try {
			// Any exception from the selection, not only a card error, reports the PIN as not
			// available, and no verify is sent.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable(pinInfo);
		}
		ResponseAPDU resp = cmdVerify(pinInfo);
		int sw1 = resp.getSw1();
		int sw2 = resp.getSw2();
		// Mapping: 6983 gives locked and 6984 gives transport; 6300 and 63C0 give locked; 63C1 to
		// 63CF give active with the low nibble as retries, e.g. 63C3 gives 3. Every other pair,
		// 9000 included, gives unknown.
		if (sw1 == 0x69) {
			if (sw2 == 0x83) {
				return new PinStateLocked(pinInfo);
			}
			if (sw2 == 0x84) {
				return new PinStateTransport(pinInfo);
			}
		} else if (sw1 == 0x63) {
			if (sw2 == 0x00) {
				return new PinStateLocked(pinInfo);
			}
			// 63Cx: the low nibble holds the remaining retries
			if ((sw2 & 0xF0) == 0xC0) {
				int retries = (sw2 & 0x0F);
				if (retries == 0) {
					return new PinStateLocked(pinInfo);
				}
				return new PinStateActive(pinInfo, retries);
			}
		}
		return new PinStateUnknown(pinInfo);
	}

}
