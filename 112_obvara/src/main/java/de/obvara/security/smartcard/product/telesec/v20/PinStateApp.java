/*
 * Finds a PIN's state by selecting its directory, sending VERIFY and mapping the status words to a
 * state. If the PIN can be reset and has a resetting PIN, that PIN is probed the same way. When
 * the resetting PIN is unusable, the result is wrapped so that it reports itself as not
 * resettable.
 */
package de.obvara.security.smartcard.product.telesec.v20;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.DelegatePinState;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateInactive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNotAvailable;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PinStateApp extends AbstractPinStateApp {

	private PinState basicGetPinState(IPinInfo pinInfo) throws CardApplicationException {
		ResponseAPDU resp = cmdVerify(pinInfo);
		int sw1 = resp.getSw1();
		int sw2 = resp.getSw2();
		if (sw1 == 0x69 && sw2 == 0x85) {
			return new PinStateTransport(pinInfo);
		}
		if (sw1 == 0x69 && sw2 == 0x83) {
			return new PinStateLocked(pinInfo);
		}
		if (sw1 == 0x69 && sw2 == 0x84) {
			return new PinStateInactive(pinInfo);
		}
		// For SW1 0x63, an SW2 of the form 0xCn carries the retries in its low nibble. For
		// example, 63 C2 gives active with 2 retries, and 63 C0 gives locked.
		if (sw1 == 0x63 && (sw2 & 0xf0) == 0xc0) {
			int counter = sw2 & 0x0f;
			if (counter == 0) {
				return new PinStateLocked(pinInfo);
			}
			return new PinStateActive(pinInfo, counter);
		}
		return new PinStateUnknown(pinInfo);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		try {
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			// Any failure to select the directory counts as the PIN not being available, without
			// sending a command.
			return new PinStateNotAvailable(pinInfo);
		}
		PinState pinState = basicGetPinState(pinInfo);
		if (pinState.isResettable()) {
			if (pinInfo.getResettingPinInfo() != null) {
				PinState resettingPinState = basicGetPinState(pinInfo.getResettingPinInfo());
				// A resetting PIN that can't be verified or has no retries left can't perform a
				// reset, so the wrapper turns the reset option off while every other answer stays
				// the same.
				if (!resettingPinState.isVerifiable() || resettingPinState.getRetries() <= 0) {
					return new DelegatePinState(pinState) {
						@Override
						public boolean isResettable() {
							return false;
						}
					};
				}
			}
		}
		return pinState;
	}

}
