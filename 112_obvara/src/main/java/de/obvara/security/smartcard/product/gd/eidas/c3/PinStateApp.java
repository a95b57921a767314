/*
 * Maps the card's answer to a PIN status query into a PinState for the given PIN.
 */
package de.obvara.security.smartcard.product.gd.eidas.c3;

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
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		// Reset PIN infos are not queried; they are reported active with counter -1.
		if (pinInfo.isResetPinInfo()) {
			return new PinStateActive(pinInfo, -1);
		}
		try {
			// If the PIN's directory cannot be selected, the PIN is reported not available.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable(pinInfo);
		}
		GematikGetPinStatus cmdVerify = getCommand(GematikGetPinStatus.class);
		RequestAPDU req = cmdVerify.create(pinInfo.getReference());
		ResponseAPDU resp = transmit(req);
		int sw1 = resp.getSw1();
		int sw2 = resp.getSw2();
		// 62C1 and 62C7 mean the PIN is still in transport state; 62D0 and 6A88 below mean not
		// available.
		if (sw1 == 0x62 && (sw2 == 0xC1|| sw2==0xc7)) {
			return new PinStateTransport(pinInfo);
		}
		if (sw1 == 0x62 && sw2 == 0xD0) {
			return new PinStateNotAvailable(pinInfo);
		}
		if (sw1 == 0x6A && sw2 ==0x88) {
			return new PinStateNotAvailable(pinInfo);
		}
		// The low nibble of 63Cx is the retry counter: 63C3 gives active with 3 tries, and 63C0
		// gives locked.
		if (sw1 == 0x63 && (sw2 & 0xF0) == 0xC0) {
			int counter = sw2 & 0x0F;
			if (counter == 0) {
				return new PinStateLocked(pinInfo);
			} else {
				return new PinStateActive(pinInfo, counter);
			}
		}
		// Any other status word yields unknown.
		return new PinStateUnknown(pinInfo);
	}
}
