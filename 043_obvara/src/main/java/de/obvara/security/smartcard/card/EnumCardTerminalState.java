package de.obvara.security.smartcard.card;

/**
 * The state of a card terminal.
 */
public enum EnumCardTerminalState {

	/** The terminal is attached. */
	CONNECTED,
	/** The terminal has been detached or disposed. */
	DISCONNECTED;

	/**
	 * Only DISCONNECTED counts as invalid; there is no intermediate state.
	 */
	public boolean isInvalid() {
		return this == DISCONNECTED;
	}
}
