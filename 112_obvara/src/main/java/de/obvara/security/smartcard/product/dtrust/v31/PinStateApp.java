/*
 * Determines a PIN's state by selecting the PIN's directory and sending the base class VERIFY for
 * that PIN. Only the status word pair of the answer is read and mapped onto a PinState. A
 * selection error of any kind gives not-available, and any status word not matched below gives
 * unknown.
 */
package de.obvara.security.smartcard.product.dtrust.v31;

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

/**
 * An application to obtain the PIN state of specific PINs.
 *
 */
public class PinStateApp extends AbstractPinStateApp {

	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		try {
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable(pinInfo);
		}
		ResponseAPDU resp = cmdVerify(pinInfo);
		int sw1 = resp.getSw1();
		int sw2 = resp.getSw2();

		if (sw1 == 0x69) {
			// 6983 is reported as locked and 6984 as transport state; other 69xx values fall
			// through to unknown.
			if (sw2 == 0x83) {
				return new PinStateLocked(pinInfo);
			} else if (sw2 == 0x84) {
				return new PinStateTransport(pinInfo);
			}
		} else if (sw1 == 0x63) {
			if (sw2 == 0) {
				return new PinStateLocked(pinInfo);
			}
			// For 63Cx the low nibble is the retry count: 0x63C3 gives active with 3 retries,
			// while 0x63C0 or 6300 gives locked.
			if ((sw2 & 0xf0) == 0xc0) {
				int retries = sw2 & 0xf;
				if (retries == 0) {
					return new PinStateLocked(pinInfo);
				}
				return new PinStateActive(pinInfo, retries);
			}
		}
		// Covers every first byte other than 69 and 63, including 90 00.
		return new PinStateUnknown(pinInfo);
	}
}
