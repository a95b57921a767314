package de.obvara.security.smartcard.pcsc;

/**
 * Creates PC/SC contexts.
 */
public interface IPCSCContextFactory {

	/**
	 * The default factory returns a new context on every call. Failures come as PCSCException with
	 * a PC/SC code.
	 */
	public IPCSCContext establishContext() throws PCSCException;
}
