/*
 * Maps the card's answer to a PIN status query onto a PinState. Reset PINs are never queried; for
 * other PINs, EGKTools sends the query and the two status bytes pick the state. Every exception,
 * including the status-code error raised here for unrecognized answers, ends as
 * PinStateNotAvailable.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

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
	@Override
	public PinState getPinState(IPinInfo pin) throws CardApplicationException {
		// Reset PINs get an unknown state built with false, and the card is not contacted.
		if (pin.isResetPinInfo()) {
			return new PinStateUnknown(pin, false);
		}
		try {
			ResponseAPDU responseAPDU = EGKTools.getPinState(getFileSystem(),
					getCardTransmitter(), pin);
			int sw1 = responseAPDU.getSw1();
			int sw2 = responseAPDU.getSw2();
			if (sw1 == 0x90 && sw2 == 0x00) {
				return new PinStateUnknown(pin);
			} else if (sw1 == 0x62) {
				return new PinStateTransport(pin);
			} else if (sw1 == 0x63 && ((sw2 & 0xF0) == 0xC0)) {
				int errorCounter = (sw2 & 0x0F);
				if (errorCounter == 0) {
					return new PinStateLocked(pin);
				} else {
					return new PinStateActive(pin, errorCounter);
				}
			} else {
				// This is caught just below, so an unrecognized status word also ends as not
				// available.
				throw new CardStatusCodeException(sw1, sw2);
			}
		} catch (Exception e) {
			return new PinStateNotAvailable(pin);
		}
	}
}
