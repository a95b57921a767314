package de.obvara.security.device.pool.smartcard;

import de.obvara.security.device.pool.impl.AcceptException;
import de.obvara.security.smartcard.card.ICardConnection;

/**
 * Listener for events on cards in a smartcard pool monitor
 * 
 */
public interface ISmartcardPoolMonitorListener {

	/**
	 * Called by the shared monitor for periodic upkeep; the implementation here does nothing.
	 */
	public void housekeeping();

	/**
	 * Throws AcceptException when the connection is rejected, so that no pool entry is created for
	 * it.
	 */
	public void openApplication(ICardConnection connection)
			throws AcceptException;
}
