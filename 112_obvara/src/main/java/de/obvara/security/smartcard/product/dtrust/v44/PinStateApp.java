/*
 * Determines a PIN's state by selecting the PIN's directory, sending a verify command through
 * cmdVerify, and mapping the returned status word to a PinState subclass.
 */
package de.obvara.security.smartcard.product.dtrust.v44;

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
		// Any failure to select the directory, not only CardApplicationException, is reported as
		// PinStateNotAvailable rather than thrown.
		try {
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable(pinInfo);
		}
		// 0x63Cx - x retries
		// 0x63C0 - blocked
		ResponseAPDU resp = cmdVerify(pinInfo);
		int sw1 = resp.getSw1();
		int sw2 = resp.getSw2();
		if (sw1 == 0x69) {
			if (sw2 == 0x83) {
				return new PinStateLocked(pinInfo);
			}
			if (sw2 == 0x82) {
				return new PinStateTransport(pinInfo);
			}
			if (sw2 == 0x84) {
				return new PinStateTransport(pinInfo);
			}
		} else if (sw1 == 0x63) {
			if (sw2 == 0x00) {
				return new PinStateLocked(pinInfo);
			}
			// The low nibble is the retry count: SW2 0xC3 gives retries 3 and PinStateActive,
			// while 0xC0 gives PinStateLocked; any status word not matched here falls through to
			// PinStateUnknown.
			if ((sw2 & 0xF0) == 0xC0) {
				int retries = sw2 & 0x0F;
				if (retries == 0) {
					return new PinStateLocked(pinInfo);
				}
				return new PinStateActive(pinInfo, retries);
			}
		}
		return new PinStateUnknown(pinInfo);
	}

}
