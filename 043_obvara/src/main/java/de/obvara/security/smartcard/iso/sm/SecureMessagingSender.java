package de.obvara.security.smartcard.iso.sm;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * An {@link ICardTransmitter} that protects every command with
 * {@link SecureMessaging} and passes it on to the wrapped transmitter; the
 * responses are checked and unwrapped.
 */
public class SecureMessagingSender implements ICardTransmitter {

	private final ICardTransmitter cardTransmitter;

	/**
	 * One SecureMessaging per sender; its algorithm factory and checksum length apply to every
	 * command sent through this sender.
	 */
	private final SecureMessaging secureMessaging = new SecureMessaging();

	public SecureMessagingSender(ICardTransmitter cardTransmitter) {
		super();
		this.cardTransmitter = cardTransmitter;
	}

	public SecureMessaging.IAlgorithmFactory getAlgorithmFactory() {
		return secureMessaging.getAlgorithmFactory();
	}

	/**
	 * The wrapped transmitter (the channel without secure messaging).
	 */
	public ICardTransmitter getCardTransmitter() {
		return cardTransmitter;
	}

	public int getChecksumLength() {
		return secureMessaging.getChecksumLength();
	}

	public SecureMessaging getSecureMessaging() {
		return secureMessaging;
	}

	public void setAlgorithmFactory(
			SecureMessaging.IAlgorithmFactory algorithmFactory) {
		secureMessaging.setAlgorithmFactory(algorithmFactory);
	}

	public void setChecksumLength(int checksumLength) {
		secureMessaging.setChecksumLength(checksumLength);
	}

	@Override
	public ResponseAPDU transmit(RequestAPDU request) throws CardException {
		// Without an algorithm factory the command is refused before anything is sent, so it never
		// goes to the card unprotected.
		if (getAlgorithmFactory() == null) {
			throw new CardException("secure messaging not initialized"); //$NON-NLS-1$
		}
		RequestAPDU protectedRequest;
		try {
			protectedRequest = secureMessaging.wrap(request);
		} catch (GeneralSecurityException e) {
			throw new CardException("secure messaging wrap failed", e); //$NON-NLS-1$
		}
		// A CardException from the wrapped transmitter passes through unchanged; only wrap and
		// unwrap failures are turned into CardException here.
		ResponseAPDU response = getCardTransmitter().transmit(protectedRequest);
		try {
			// A response that fails the check or cannot be decoded ends in a CardException and is
			// never returned.
			return secureMessaging.unwrap(response);
		} catch (GeneralSecurityException | IOException e) {
			throw new CardException("secure messaging unwrap failed", e); //$NON-NLS-1$
		}
	}

	@Override
	public String toString() {
		return "SM(" + getCardTransmitter() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
