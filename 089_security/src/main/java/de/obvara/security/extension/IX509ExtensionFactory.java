package de.obvara.security.extension;

/**
 * A factory interface for X509 extension creation.
 * 
 */
public interface IX509ExtensionFactory {

	/**
	 * Create an {@link IX509Extension} instance for {@code oid} and the
	 * {@code value}.
	 * 
	 * @param oid
	 * @param value
	 * @return An extension
	 */
	public IX509Extension create(String oid, byte[] value);

}
