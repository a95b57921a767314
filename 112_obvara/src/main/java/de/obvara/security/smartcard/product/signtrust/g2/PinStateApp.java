/*
 * Maps a PIN to a state using Starcos32Tools. An active transport PIN takes precedence; otherwise
 * the retry counter decides between locked and active.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;

public class PinStateApp extends AbstractPinStateApp {

    public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
        if (Starcos32Tools.isTransportPinActive(getCardProduct(), getCardConnection(), pinInfo)) {
            return new PinStateTransport(pinInfo);
        } else {
            // Only the retry-counter read is guarded. Any exception there yields an unknown state,
            // while exceptions from the transport check propagate.
            try {
                int retryCount = Starcos32Tools.getKFPC(getCardProduct(), getCardConnection(), pinInfo);
                // A counter of 0 means locked; a counter of 3, for example, gives an active state
                // carrying 3 retries.
                if (retryCount == 0) {
                    return new PinStateLocked(pinInfo, false);
                }
                return new PinStateActive(pinInfo, retryCount, false);
            } catch (Exception e) {
                return new PinStateUnknown(pinInfo);
            }
        }
    }
}
