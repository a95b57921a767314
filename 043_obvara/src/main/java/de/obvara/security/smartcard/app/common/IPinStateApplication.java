package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.Collection;

/**
 * Common functionality for retrieving the security status of a PIN on a smart card.
 */
public interface IPinStateApplication extends ICardApplication {

    /**
     * Queries the card for the state of the given PIN.
     */
    public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException;

    /**
     * Lists the PINs getPinState may be asked about.
     */
    public Collection<IPinInfo> getSupportedPinInfos();

}
