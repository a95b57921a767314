/*
 * Determines a PIN's state on a STARCOS 3.5 card. A resetting PIN is reported active with -1
 * retries and the card is not queried. A PIN whose life cycle state is initial or transport is
 * reported as in transport. Otherwise the PIN's directory is selected and a VERIFY is issued, and
 * the status word decides the state.
 */
package de.obvara.security.smartcard.product.dgn.v050sc35;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v35.KeyDObject;
import de.obvara.security.smartcard.os.starcos.v35.Starcos35Tools;

public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp() {
		super();
	}

	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		if (pinInfo.isResetPinInfo()) {
			return new PinStateActive(pinInfo, -1);
		}
		int state = Starcos35Tools.getLifeCycleState(getCardProduct(),
				getCardConnection(), pinInfo);
		if (state == KeyDObject.LCS_INITIAL || state == KeyDObject.LCS_TRANSPORT) {
			return new PinStateTransport(pinInfo);
		}
		// cmdVerify addresses the PIN within its own directory, so that directory is selected
		// first.
		getFileSystem().selectDf(pinInfo.getDirectory(), false);
		ResponseAPDU resp = cmdVerify(pinInfo);
		int sw1 = resp.getSw1();
		int sw2 = resp.getSw2();
		// Status 69 84 is read as the PIN still being in transport state.
		if (sw1 == 0x69) {
			if (sw2 == 0x84) {
				return new PinStateTransport(pinInfo);
			}
		} else if (sw1 == 0x63) {
			// Status 63 Cx carries the remaining retries in its low nibble. For example, 63 C3
			// gives active with 3 retries, and 63 C0 gives locked.
			if ((sw2 & 0xf0) == 0xc0) {
				int retries = sw2 & 0x0f;
				if (retries == 0) {
					return new PinStateLocked(pinInfo);
				} else {
					return new PinStateActive(pinInfo, retries);
				}
			}
		}
		// Any other status word, including success, yields an unknown state.
		return new PinStateUnknown(pinInfo);
	}
}
