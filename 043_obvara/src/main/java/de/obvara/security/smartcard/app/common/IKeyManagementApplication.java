/*
 * Manages a key on the card: generate a key pair, read its public key, sign with it and store an
 * X.509 certificate; each operation may fail with CardApplicationException.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.security.PublicKey;

/**
 * Key management on a card.
 */
public interface IKeyManagementApplication extends ICardApplication {

    public void generateKeyPair() throws CardApplicationException;

    public PublicKey getPublicKey() throws CardApplicationException;

    public byte[] sign(byte[] message) throws CardApplicationException;

    public void writeCertificate(IX509PublicKeyCertificate certificate)
            throws CardApplicationException;
}
