/*
 * Works out a PIN's state. Reset PINs count as active; for any other PIN, its directory is
 * selected and a verify is sent, and the status word decides transport, locked or active. If the
 * status word settles nothing, protocol data is checked for transport activation and then for the
 * retry counter.
 */
package de.obvara.security.smartcard.product.dgn.v050sc32;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateActiveOrTransport;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;

/**
 * The application for determining the PIN state.
 */
public class PinStateApp extends AbstractPinStateApp {

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		if (pinInfo.isResetPinInfo()) {
			// we must handle a reset pin as in active (=authenticated) state to
			// allow whatever we want
			return new PinStateActive(pinInfo, -1);
		}
		boolean globalPin = "PIN.Global".equals(pinInfo.getId());

		// The verify runs inside the PIN's directory, so that DF is selected first.
		getFileSystem().selectDf(pinInfo.getDirectory(), false);

		ResponseAPDU resp = cmdVerify(pinInfo);
		int sw1 = resp.getSw1();
		int sw2 = resp.getSw2();
		if (sw1 == 0x69) {
			if (sw2 == 0x84) {
				return new PinStateTransport(pinInfo);
			}
		} else if (sw1 == 0x63) {
			// SW 63Cx holds the remaining tries in its low nibble: for example, 63C3 gives 3 and
			// 63C0 means locked. For the PIN with id PIN.Global, the result is active-or-transport
			// rather than active.
			if ((sw2 & 0xf0) == 0xc0) {
				int retries = sw2 & 0x0F;
				if (retries == 0) {
					return new PinStateLocked(pinInfo);
				}
				if (globalPin) {
					return new PinStateActiveOrTransport(pinInfo, retries);
				} else {
					return new PinStateActive(pinInfo, retries);
				}
			}
		}

		// check transport pin activation via protocol data
		if (Starcos32Tools.isTransportPinActive(getCardProduct(),
				getCardConnection(), pinInfo)) {
			return new PinStateTransport(pinInfo);
		} else {
			// Any failure while reading the retry counter from protocol data yields an unknown
			// state instead of an exception. A count of zero means locked.
			try {
				// check for pin state via kfpc
				int retries = Starcos32Tools.getKFPC(getCardProduct(),
						getCardConnection(), pinInfo);
				if (retries == 0) {
					return new PinStateLocked(pinInfo);
				}
				if (globalPin) {
					return new PinStateActiveOrTransport(pinInfo, retries);
				} else {
					return new PinStateActive(pinInfo, retries);
				}
			} catch (Exception ex) {
				// unknown pin state
				return new PinStateUnknown(pinInfo);
			}
		}
	}

}
