package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.crypto.Secret;

import java.util.Collection;

/**
 * Used for resetting a tries counter associated with a PIN.
 */
public interface IResetCredentialApplication extends ICardApplication {
    /**
     * Uses the PIN info, resetting PIN and new PIN set beforehand.
     */
    public void resetCredential() throws CardApplicationException;

    public IPinInfo getPinInfo();

    /**
     * Lists the PINs setPinInfo may select.
     */
    public Collection<IPinInfo> getSupportedPinInfos();

    /**
     * Sets the value the PIN gets after the reset.
     */
    public void setNewPin(Secret newPin);

    public void setPinInfo(IPinInfo pinInfo);

    /**
     * Set the PIN used for resetting.
     */
    public void setResettingPin(Secret pin);
}
