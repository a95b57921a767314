/*
 * Signs with a card holder key: callers may pick the hash algorithm from the supported names
 * before calling sign, which takes an encoded digest rather than the raw message; setting the hash
 * name can fail.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

/**
 * Common functionality for signature applications on a card.
 */
public interface ISignApplication extends ICardHolderApplication {

    public AlgorithmParameterSpec getAlgorithmParameterSpec();

    public String getEncryptionAlgorithmName();

    public String getHashAlgorithmName();

    public Collection<String> getSupportedEncryptionAlgorithmNames();

    public Collection<String> getSupportedHashAlgorithmNames();

    public void setHashAlgorithmName(String hashAlgorithmName) throws CardApplicationException;

    byte[] sign(byte[] encodedDigest) throws CardApplicationException;
}
