package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;

/**
 * The pin state for an S-Trust card is Starcos based. We therefore need access
 * to functionality implemented in the cards operating system like the
 * KeyFileControl.
 * 
 */
public class PinStateApp extends AbstractPinStateApp {

	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		// The transport PIN check comes first, because a transport PIN is reported as such
		// whatever its retry counter.
		if (Starcos32Tools.isTransportPinActive(getCardProduct(),
				getCardConnection(), pinInfo)) {
			return new PinStateTransport(pinInfo);
		}
		try {
			// try to determine the kfpc
			int kfpc = Starcos32Tools.getKFPC(getCardProduct(),
					getCardConnection(), pinInfo);
			// A retry counter of zero means no attempts are left, so the PIN is reported as
			// locked.
			if (kfpc == 0) {
				return new PinStateLocked(pinInfo);
			}
			return new PinStateActive(pinInfo, kfpc, false);
		} catch (Exception e) {
			return new PinStateUnknown(pinInfo, false);
		}
	}

}
