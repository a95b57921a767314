/*
 * Derives a PIN's state from the status words the card returns to a VERIFY command, after first
 * selecting the PIN's directory. If the PIN is reported resettable and has a resetting PIN, the
 * resetting PIN is probed the same way. When the resetting PIN can't be verified or has no retries
 * left, the state is wrapped so that it reports non-resettable.
 */
package de.obvara.security.smartcard.product.telesec.v30;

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

	private PinState basicGetPinState(IPinInfo p) throws CardApplicationException {
		ResponseAPDU r = cmdVerify(p);

		int sw1 = r.getSw1();
		int sw2 = r.getSw2();
		// 6985 maps to transport, 6983 to locked and 6984 to inactive.
		if ((sw1 == 0x69) && (sw2 == 0x85)) {
			return new PinStateTransport(p);
		} else if ((sw1 == 0x69) && (sw2 == 0x83)) {
			return new PinStateLocked(p);
		} else if ((sw1 == 0x69) && (sw2 == 0x84)) {
			return new PinStateInactive(p);
		} else if ((sw1 == 0x63) && ((sw2 & 0xf0) == 0xc0)) {
			int retries = sw2 & 0x0f;
			if (retries == 0) {
				return new PinStateLocked(p);
			} else {
				return new PinStateActive(p, retries);
			}
		}
		// Any other status word, 9000 included, maps to unknown.
		return new PinStateUnknown(p);
	}

	@Override
	public PinState getPinState(IPinInfo p) throws CardApplicationException {
		try {
			// If selection fails with any exception, the PIN is reported as not available and no
			// VERIFY is sent.
			getFileSystem().selectDf(p.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable(p);
		}

		PinState state = basicGetPinState(p);
		if (!state.isResettable()) {
			return state;
		}
		if (p.getResettingPinInfo() == null) {
			return state;
		}
		// a reset is only possible while the resetting pin can still be
		// verified
		PinState resettingState = basicGetPinState(p.getResettingPinInfo());
		if (!resettingState.isVerifiable()
				|| resettingState.getRetries() <= 0) {
			// map to not resettable
			return new DelegatePinState(state) {
				@Override
				public boolean isResettable() {
					return false;
				}
			};
		}
		return state;
	}
}
