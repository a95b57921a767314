package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.crypto.Secret;

import java.util.Collection;

/**
 * Change a PIN on a card application.
 */
public interface IChangeCredentialApplication extends ICardApplication {
    /**
     * Uses the PIN info, old PIN and new PIN set beforehand, so set them first.
     */
    public void changeCredential() throws CardApplicationException;

    public IPinInfo getPinInfo();

    /**
     * Lists the PINs that setPinInfo may select.
     */
    public Collection<IPinInfo> getSupportedPinInfos();

    /**
     * Return true if the same old pin value is used to authenticate for all credentials handled by
     * this application.
     */
    public boolean isSameValueForAllPins();

    /**
     * Sets the value the selected PIN is changed to.
     */
    public void setNewPin(Secret pin);

    /**
     * Sets the current value used to authenticate before the change.
     */
    public void setOldPin(Secret pin);

    /**
     * Selects which PIN the next changeCredential affects.
     */
    public void setPinInfo(IPinInfo pinInfo);

    /**
     * Influences the behavior of
     * {@link IChangeCredentialApplication#setOldPin(Secret)} handling. If set to true, a
     * setOldPin(oldPin) should use this value for all credentials of this application.
     */
    public void setSameValueForAllPins(boolean sameValueForAllPins);
}
