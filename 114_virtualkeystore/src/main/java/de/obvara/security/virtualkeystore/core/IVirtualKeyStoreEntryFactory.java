package de.obvara.security.virtualkeystore.core;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * The interface to be implemented by any factory for keystore entries.
 * 
 */
public interface IVirtualKeyStoreEntryFactory {

	/**
	 * Create an {@link IVirtualKeyStoreIDEntry} entry for the given alias and
	 * certificate chain.
	 * 
	 * @param alias
	 * @param chain
	 * @return The new {@link IVirtualKeyStoreEntry}.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public IVirtualKeyStoreEntry createIDEntry(String alias, IX509PublicKeyCertificate[] chain)
			throws GeneralSecurityException, IOException;

	/**
	 * Create an {@link IVirtualKeyStoreIDEntry} entry for the given certificate and
	 * private key.
	 * 
	 * @param privateKey
	 * @param privateKeyPassword
	 * @param chain
	 * @return The new {@link IVirtualKeyStoreEntry}.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public IVirtualKeyStoreEntry createIDEntry(PrivateKey privateKey, Secret privateKeyPassword,
			IX509PublicKeyCertificate[] chain) throws GeneralSecurityException, IOException;

	/**
	 * Create an {@link IVirtualKeyStoreCertificateEntry} entry for the given
	 * certificate.
	 * 
	 * @param cert
	 * @return The new {@link IVirtualKeyStoreEntry}.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public IVirtualKeyStoreEntry createCertificateEntry(IX509Certificate cert)
			throws GeneralSecurityException, IOException;

}
