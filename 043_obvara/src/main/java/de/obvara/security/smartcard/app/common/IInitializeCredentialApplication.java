/*
 * Initializes PINs on a card: callers choose the PIN info and supply the transport PIN and one or
 * several new PINs, then call initializeCredential, the only method here that declares
 * CardApplicationException.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.crypto.Secret;

import java.util.Collection;

/**
 * Initialize a card.
 */
public interface IInitializeCredentialApplication extends ICardApplication {

    public IPinInfo getPinInfo();

    Collection<IPinInfo> getSupportedPinInfos();

    public void initializeCredential() throws CardApplicationException;

    void setNewPin(Secret newPin);

    void setNewPins(Secret[] newPin);

    public void setPinInfo(IPinInfo pinInfo);

    void setTransportPin(Secret transportPin);
}
