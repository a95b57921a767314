/*
 * Reports the state of a PIN by sending a gematik GET PIN STATUS command after selecting the PIN's
 * directory. The status word is mapped onto state objects: transport, not available, locked, or
 * active with the remaining retries. Reset PIN infos and unreadable directories are handled before
 * any command is sent.
 */
package de.obvara.security.smartcard.product.gematik.hpc.g2;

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

/**
 * Implementation of the pin state application for the HBA G2 card.
 */
public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp() {
		super();
	}

	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		// Reset PIN infos are reported active with a retry count of -1, without asking the card.
		if (pinInfo.isResetPinInfo()) {
			return new PinStateActive(pinInfo, -1);
		}
		try {
			// If the PIN's DF cannot be selected, the PIN is treated as not available rather than
			// the error being raised.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable(pinInfo);
		}
		GematikGetPinStatus cmdVerify = getCommand(GematikGetPinStatus.class);
		RequestAPDU req = cmdVerify.create(pinInfo.getReference());
		ResponseAPDU resp = transmit(req);

		int sw1 = resp.getSw1();
		int sw2 = resp.getSw2();

		// Status words 62 C1 and 62 C7 both mean the PIN is still in its transport state.
		if (sw1 == 0x62 && (sw2 == 0xc1 || sw2 == 0xc7)) {
			return new PinStateTransport(pinInfo);
		}
		if (sw1 == 0x62 && sw2 == 0xd0) {
			return new PinStateNotAvailable(pinInfo);
		}
		if (sw1 == 0x6a && sw2 == 0x88) {
			return new PinStateNotAvailable(pinInfo);
		}
		// For 63 Cx the low nibble is the retry counter: 63 C3 gives active with 3 retries, and 63
		// C0 gives locked.
		if (sw1 == 0x63 && (sw2 & 0xf0) == 0xc0) {
			int counter = sw2 & 0x0f;
			if (counter == 0) {
				return new PinStateLocked(pinInfo);
			}
			return new PinStateActive(pinInfo, counter);
		}
		// Any status word not matched above, including 90 00, gives an unknown state.
		return new PinStateUnknown(pinInfo);
	}

}
