/*
 * Reports the state of every PIN as unknown, without asking the card.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class GenericPinStateUnknownApp extends AbstractPinStateApp {
    @Override
    public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
        // The flag passed on is true exactly when pinInfo names a resetting PIN; a null pinInfo
        // throws NullPointerException.
        return new PinStateUnknown(pinInfo, pinInfo.getResettingPinInfo() != null);
    }
}
