package de.obvara.security.tsa;

/**
 * An object that supports access to a {@link ITSA} instance.
 */
public interface ITSASupport {
	/**
	 * The underlying {@link ITSA} instance used by this object.
	 * 
	 * @return The underlying {@link ITSA}.
	 */
	public ITSA getTSA();
}
