/*
 * Authentication between device and card: the card hands out challenges, externalAuthenticate
 * passes the device's response to the card, and internalAuthenticate has the card sign a challenge
 * with the key given by reference.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Mutual authentication between device and card.
 */
public interface IDeviceAuthenticationApplication extends ICardApplication {

    public void externalAuthenticate(byte[] hash) throws CardApplicationException;

    public byte[] getChallenge(int length) throws CardApplicationException;

    /**
     * Compute a signature over challenge
     */
    public byte[] internalAuthenticate(byte[] challenge, int keyReference)
            throws CardApplicationException;

}
