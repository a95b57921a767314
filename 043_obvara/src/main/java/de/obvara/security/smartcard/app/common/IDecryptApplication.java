/*
 * Decrypts data through a card holder application, which reports the algorithm it uses and the
 * algorithms it supports; failures come as CardApplicationException.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.util.Collection;

/**
 * A decryption application
 */
public interface IDecryptApplication extends ICardHolderApplication {

    public byte[] decrypt(byte[] message) throws CardApplicationException;

    public String getEncryptionAlgorithmName();

    public Collection<String> getSupportedEncryptionAlgorithmNames();
}
