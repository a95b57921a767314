/*
 * Pairs a smartcard device with a credential card application. The device goes to the common
 * credential manager, and the card application is kept for subclasses to use.
 */
package de.obvara.security.device.smartcard.app.credential;

import de.obvara.security.app.credential.CommonCredentialManager;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.AbstractCredentialApp;

/**
 * A {@link ICredentialManager} that works with a smartcard application.
 *
 */
public class SmartcardCredentialManager extends CommonCredentialManager {

    /**
     * Stored as given in the constructor, without a null check.
     */
    private final AbstractCredentialApp cardApplication;

    public SmartcardCredentialManager(SmartcardDevice device, AbstractCredentialApp app) {
        super(device);
        cardApplication = app;
    }

    protected AbstractCredentialApp getCardApplication() {
        return cardApplication;
    }

}
