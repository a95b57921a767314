/*
 * Creates qualified signatures on the card through the DST mechanism. basicSign picks the
 * mechanism for the current hash algorithm and sets the security environment for the card holder's
 * private key reference. It then branches on the key algorithm: RSA sends a prepared PSO input,
 * while ECDSA sends the truncated digest and DER-encodes the raw result. Any other algorithm or
 * operation raises CardApplicationException. After the inherited initialization, the card
 * product's qualified-signature restriction is stored as the restriction count.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.IDigest;

import jakarta.annotation.PostConstruct;

import org.bouncycastle.util.Arrays;

/**
 * A generic implementation of a qualified signature card application.
 */
public class GenericQSignApp extends AbstractSignApp implements IQSignApplication {

    @Override
    protected byte[] basicSign(byte[] message) throws CardApplicationException {
        IMechanism mechanism = detectMechanism();
        if (mechanism == null) {
            throw new CardApplicationException("no mechanism found for " + getHashAlgorithmName());
        }
        // Runs before the algorithm check, so an unsupported algorithm still sends this command to
        // the card.
        cmdMseSetTemplate(mechanism, getCardHolderCertificate().getPrivateKeyInfo()
                .getReference());
        String alg = getEncryptionAlgorithmName();
        if ("RSA".equals(alg)) {
            return basicSignRsa(message, mechanism);
        }
        if ("ECDSA".equals(alg)) {
            return basicSignEcdsa(message, mechanism);
        }
        throw new CardApplicationException("encryption algorithm " + alg + " not supported");
    }

    protected byte[] basicSignEcdsa(byte[] message, IMechanism mechanism)
            throws CardApplicationException {
        if ("DST".equals(mechanism.getOperation())) {
            return basicSignEcdsaDST(message, mechanism);
        } else {
            throw new CardApplicationException("mechanism " + mechanism.getOperation()
                    + " not supported");
        }
    }

    protected byte[] basicSignEcdsaDST(byte[] message, IMechanism mechanism)
            throws CardApplicationException {
        IDigest digest = parseDigest(message);
        byte[] data = digest.getBytes();
        int keySize = getCardHolderCertificate().getKeyBitSize() / 8;
        // keySize is in bytes and rounds down, so a 521-bit key gives 65; a longer digest keeps
        // only its leading bytes, e.g. a 48-byte digest with a 256-bit key keeps the first 32.
        if (data.length > keySize) {
            data = Arrays.copyOf(data, keySize);
        }
        byte[] xVal = cmdPsoComputeDigitalSignature(data).getData();
        // The card's raw response becomes a DER signature value, with the card holder's public key
        // passed along to the encoder.
        return EcdsaTools.encodeDerSigValue(xVal, getCardHolderCertificate().getPublicKey());
    }

    protected byte[] basicSignRsa(byte[] message, IMechanism mechanism)
            throws CardApplicationException {
        if ("DST".equals(mechanism.getOperation())) {
            return basicSignRsaDST(message, mechanism);
        } else {
            throw new CardApplicationException("mechanism " + mechanism.getOperation()
                    + " not supported");
        }
    }

    protected byte[] basicSignRsaDST(byte[] message, IMechanism mechanism)
            throws CardApplicationException {
        byte[] psoInput = createPSOInput(message, mechanism);
        return cmdPsoComputeDigitalSignature(psoInput).getData();
    }

    @Override
    protected Class<? extends ICardApplication> getCardApplicationType() {
        return IQSignApplication.class;
    }

    @Override
    protected String[] getMechanismPrecedence() {
        return new String[] {
            "DST"
        };
    }

    @Override
    @PostConstruct
    public void initialize() throws CardApplicationException {
        super.initialize();
        // Needs the card product and the connection, so it follows the inherited initialization.
        setRestrictionCount(getCardProduct().getQSigRestriction(getCardConnection()));
    }
}
