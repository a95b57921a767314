package de.obvara.security.virtualkeystore.core;

/**
 * An entry that holds a certificate and a private key.
 */
public interface IVirtualKeyStoreIDEntry extends IVirtualKeyStoreEntry, IPrivateKeySupport {

	/**
	 * Resolver that supplies this entry's private key.
	 */
	public IPrivateKeyResolver getPrivateKeyResolver();
}
