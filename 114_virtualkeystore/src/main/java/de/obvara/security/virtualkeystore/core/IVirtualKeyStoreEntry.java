/*
 * Aliased key store entry giving its certificate resolver and its owning store.
 */
package de.obvara.security.virtualkeystore.core;

public interface IVirtualKeyStoreEntry extends ICertificateSupport {

	public String getAlias();

	public ICertificateResolver getCertificateResolver();

	public IVirtualKeyStore getStore();

	public void setAlias(String alias);

}
