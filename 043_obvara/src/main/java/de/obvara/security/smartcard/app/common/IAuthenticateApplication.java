package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.util.Collection;

/**
 * Usage interface for authentication applications.
 */
public interface IAuthenticateApplication extends ICardHolderApplication {

    /**
     * Names the algorithm currently used by sign.
     */
    String getEncryptionAlgorithmName();

    /**
     * Retrieve the maximum size of the challenge the authenticate user will create.
     * 
     * @return The max size in bytes
     */
    int getMaximumChallengeLength();

    /**
     * Lists algorithm names accepted by this application.
     */
    Collection<String> getSupportedEncryptionAlgorithmNames();

    /**
     * Signs the given message with the card holder key.
     */
    byte[] sign(byte[] message) throws CardApplicationException;
}
