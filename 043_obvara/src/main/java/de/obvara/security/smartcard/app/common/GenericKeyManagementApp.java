/*
 * Key management for cards of no recognised type, where no operation works: generating a key pair,
 * signing and writing a certificate each throw CardApplicationException, and getPublicKey yields
 * null.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.security.PublicKey;

/**
 * Generic implementation of KeyManagement on an unknown card.
 */
public class GenericKeyManagementApp extends AbstractKeyManagementApp {
    @Override
    public void generateKeyPair() throws CardApplicationException {
        throw new CardApplicationException("not implemented");
    }

    @Override
    public PublicKey getPublicKey() throws CardApplicationException {
        // Callers get null here rather than an exception, so they must check for null before using
        // the key.
        return null;
    }

    @Override
    public byte[] sign(byte[] message) throws CardApplicationException {
        throw new CardApplicationException("not implemented");
    }

    @Override
    public void writeCertificate(IX509PublicKeyCertificate certificate)
            throws CardApplicationException {
        throw new CardApplicationException("not implemented");
    }
}
