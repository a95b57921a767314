package de.obvara.security.smartcard.card;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.concurrent.ITaskCallback;

import java.util.concurrent.Future;

/**
 * A connection to a card (or a direct connection to a card terminal).
 */
public interface ICardConnection extends IAttributeSupport, ICardTransmitter {

	/** close/reconnect mode: leave the card as it is. */
	public static final int LEAVE_CARD = 0;

	/** close/reconnect mode: reset the card. */
	public static final int RESET_CARD = 1;

	/**
	 * Begin an exclusive transaction, asynchronously.
	 */
	public Future<Void> beginTransaction(ITaskCallback<Void> callback);

	/**
	 * Close the connection; mode 0 leaves the card, 1 resets it.
	 */
	public void close(int mode) throws CardException;

	/**
	 * Send a control command (SCardControl) with a platform IOCTL code, as found in a terminal's
	 * feature list, and return the answer, at most outBufferSize bytes.
	 */
	public byte[] control(int ioctl, byte[] inBuffer, int inBufferOffset,
			int inBufferLength, int outBufferSize) throws CardException;

	/**
	 * Send a control command (SCardControl) and return the answer, at most outBufferSize bytes.
	 * The control code is mapped to the platform's IOCTL numbering.
	 */
	public byte[] controlMapped(int controlCode, byte[] inBuffer,
			int inBufferOffset, int inBufferLength, int outBufferSize)
			throws CardException;

	/**
	 * Does nothing if no transaction is active in StandardCardConnection; close ends an active
	 * transaction by itself.
	 */
	public void endTransaction() throws CardException;

	/**
	 * Read a reader attribute (SCardGetAttrib).
	 */
	public byte[] getAttrib(int attribId) throws CardException;

	/**
	 * The card, null for a direct terminal connection without card.
	 */
	public ICard getCard();

	public ICardTerminal getCardTerminal();

	/**
	 * The active protocol: 1 for T=0, 2 for T=1, 0 for a direct connection.
	 */
	public int getProtocol();

	/**
	 * Check the connection is still alive, throwing if not.
	 */
	public void getStatus() throws CardException;

	public boolean isTransactionActive();

	/**
	 * StandardCardConnection returns false once it is closed, or once its card is removed or
	 * unusable.
	 */
	public boolean isValid();

	/**
	 * Mode is as for close. StandardCardConnection only acts on a non-zero mode, by resetting the
	 * card, and never resets for a direct connection.
	 */
	public void reconnect(int mode) throws CardException;

	@Override
	public ResponseAPDU transmit(RequestAPDU request) throws CardException;
}
