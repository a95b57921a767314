/*
 * Contract for a keystore that is loaded, optionally with a password, and then queried for its
 * certificate and private-key providers and for credential descriptions of the store and key
 * passwords. KeyStoreCertificateProviderFactoryBean calls load with the store secret before it
 * asks for getCertificateProvider.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.KeyStoreException;

/**
 * A keystore giving access to certificates and private keys, along with the
 * credentials needed to open it.
 * 
 */
public interface IKeyStore {

	public void close();

	public ICertificateProvider getCertificateProvider();

	public ICredential getKeyCredential();

	public IPrivateKeyProvider getKeyProvider();

	public ICredential getKeyStoreCredential();

	public void load() throws IOException, KeyStoreException;

	public void load(Secret keystorePassword) throws IOException, KeyStoreException;

	@Deprecated
	public boolean needsKeyPassword();

	@Deprecated
	public boolean needsKeyStorePassword();

	@Deprecated
	public boolean supportsKeyPassword();

	@Deprecated
	public boolean supportsKeyStorePassword();

	/**
	 * Tells whether the store can hold more than one entry.
	 */
	public boolean supportsMultipleEntries();

	/**
	 * Checks a candidate store password and reports the outcome as a boolean.
	 */
	public boolean verifyKeyStorePassword(Secret keystorePassword);

}
