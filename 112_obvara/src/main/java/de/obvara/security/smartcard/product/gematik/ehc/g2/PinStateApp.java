/*
 * Turns a PIN status query into a PinState. A reset PIN info returns unknown (flag false) without
 * contacting the card. Otherwise EGKTools.getPinState queries the card and the status word is
 * classified. Any other status word, and any exception, ends as PinStateNotAvailable, because the
 * thrown CardStatusCodeException is caught by the same handler.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g2;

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
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.os.gematik.g1.EGKTools;

public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp() {
		super();
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		if (pinInfo.isResetPinInfo()) {
			return new PinStateUnknown(pinInfo, false);
		}
		try {
			ResponseAPDU rsp = EGKTools.getPinState(getFileSystem(), getCardTransmitter(), pinInfo);
			int sw1 = rsp.getSw1();
			int sw2 = rsp.getSw2();
			// 9000 only says the query succeeded, without a retry count, so the state stays
			// unknown.
			if ((sw1 == 0x90) && (sw2 == 0x00)) {
				return new PinStateUnknown(pinInfo);
			}
			// 98 decimal is 0x62; any SW2 with this SW1 counts as transport state.
			if (sw1 == 98) {
				return new PinStateTransport(pinInfo);
			}
			if ((sw1 == 99) && ((sw2 & 0xF0) == 0xC0)) {
				// The low nibble of SW2 is the retry count, e.g. 63C3 gives active with 3 retries
				// and 63C0 gives locked.
				int retries = sw2 & 0xF;
				if (retries == 0) {
					return new PinStateLocked(pinInfo);
				}
				return new PinStateActive(pinInfo, retries);
			}
			throw new CardStatusCodeException(sw1, sw2);
		} catch (Exception e) {
			return new PinStateNotAvailable(pinInfo);
		}
	}

}
