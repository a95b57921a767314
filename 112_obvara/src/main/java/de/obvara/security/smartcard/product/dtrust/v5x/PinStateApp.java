/*
 * Determines a PIN's state by opening a PACE channel with the CAN, selecting the PIN's directory,
 * sending a verify command, and mapping the status word to a PinState.
 */
package de.obvara.security.smartcard.product.dtrust.v5x;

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
import de.obvara.tr3110.pace.PaceTools;

public class PinStateApp extends AbstractPinStateApp {

	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		// PIN.@04 is reported as PinStateUnknown without sending any card command, so its retry
		// counter is never queried.
		if (pinInfo.getId().equals("PIN.@04")) { //$NON-NLS-1$
			return new PinStateUnknown(pinInfo);
		}
		try {
			// A failed PACE setup yields PinStateUnknown, whereas a failed directory selection
			// below yields PinStateNotAvailable.
			PaceTools.establishPaceChannel(getCardConnection(), pinInfo.getDirectory(), getPinInfoCAN(), null, null,
					null);
		} catch (Exception e) {
			return new PinStateUnknown(pinInfo);
		}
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
		// 0x6983 and 0x6300 map to locked, and 0x6982 and 0x6984 map to transport; any other 0x69
		// code falls through to unknown.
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
			// For example, SW2 0xC2 gives retries 2 and PinStateActive, while 0xC0 gives
			// PinStateLocked.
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
