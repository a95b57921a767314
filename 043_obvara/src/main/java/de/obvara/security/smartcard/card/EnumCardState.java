package de.obvara.security.smartcard.card;

/**
 * The state of a card as seen by its card terminal.
 */
public enum EnumCardState {

	/** The card is present and not connected. */
	PRESENT,
	/** The card is present and connected shared. */
	CONNECTED_SHARED,
	/** The card is present and connected exclusively. */
	CONNECTED_EXCLUSIVE,
	/** The card is mute or otherwise unusable. */
	INVALID,
	/** The card has been removed. */
	REMOVED;

	public boolean isConnected() {
		// Shared and exclusive connections both count as connected.
		return this == CONNECTED_SHARED || this == CONNECTED_EXCLUSIVE;
	}

	public boolean isConnectedExclusive() {
		return this == CONNECTED_EXCLUSIVE;
	}

	/**
	 * A removed or unusable card is invalid.
	 */
	public boolean isInvalid() {
		// Invalid cards are skipped by CommonCardConnectionMonitor.connect, and they make a card
		// connection's isValid false.
		return this == INVALID || this == REMOVED;
	}
}
