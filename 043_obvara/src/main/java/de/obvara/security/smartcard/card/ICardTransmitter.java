package de.obvara.security.smartcard.card;

/**
 * Sends a command APDU and returns the response APDU.
 */
public interface ICardTransmitter {

	/**
	 * Implemented by connections and by the T=0/T=1 wrappers that complete the responses.
	 */
	public ResponseAPDU transmit(RequestAPDU request) throws CardException;
}
