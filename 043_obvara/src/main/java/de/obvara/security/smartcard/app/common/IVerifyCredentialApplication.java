package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;

import java.util.Collection;

/**
 * Common functionality for verifying (and prepare later verification) of a PIN on a smart card.
 */
public interface IVerifyCredentialApplication extends ICardApplication {

    /**
     * Returns the PIN currently selected for verification.
     */
    public IPinInfo getPinInfo();

    public Collection<IPinInfo> getSupportedPinInfos();

    /**
     * Selects which PIN is verified.
     */
    public void setPinInfo(IPinInfo pinInfo);
}
