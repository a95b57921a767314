package de.obvara.security.smartcard.card;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.concurrent.ITaskCallback;

import java.util.concurrent.Future;

/**
 * A card inserted in an {@link ICardTerminal}. Attributes live as long as the card stays in the
 * terminal.
 */
public interface ICard extends IAttributeSupport {

	/** Protocol T=0 (as PC/SC SCARD_PROTOCOL_T0). */
	public static final int PROTOCOL_T0 = 1;

	/** Protocol T=1 (as PC/SC SCARD_PROTOCOL_T1). */
	public static final int PROTOCOL_T1 = 2;

	/** Protocol selector: T=0 or T=1, whichever the card offers (0 means the same). */
	public static final int PROTOCOL_ANY = 3;

	/**
	 * Connect exclusively (blocking).
	 */
	public ICardConnection connectExclusive(int protocol) throws CardException;

	/**
	 * Connect shared, asynchronously; the callback gets the connection or the failure.
	 */
	public Future<ICardConnection> connectShared(int protocol,
			ITaskCallback<ICardConnection> callback);

	/**
	 * StandardCard returns null if the ATR cannot be read.
	 */
	public ATR getAtr();

	public ICardTerminal getCardTerminal();

	public EnumCardState getState();

	/**
	 * StandardCard decides this from the ATR, so the call may open a short connection.
	 */
	public boolean isContactless();
}
