package de.obvara.security.virtualkeystore.core;

import de.obvara.tools.locator.ILocator;

/**
 * An abstract description of a resolver for objects from a keystore.
 * 
 */
public interface IResolver {

	/**
	 * @return parent The owning {@link IVirtualKeyStore} entry
	 */
	public IVirtualKeyStoreEntry getParent();

	/**
	 * The path as configured, possibly relative; it is not resolved against any base directory.
	 */
	public String getPath();

	/**
	 * Set the owning {@link IVirtualKeyStore} entry
	 * 
	 * @param parent
	 *            The new parent
	 */
	public void setParent(IVirtualKeyStoreEntry parent);

	/**
	 * @return The fully qualified ILocator representation of
	 *         {@link IResolver#toURI()}.
	 */
	public ILocator toLocator();

	/**
	 * @return The fully qualified URI representation of the certificate
	 *         described by the implementation.
	 */
	public String toURI();

}
