package de.obvara.security.keystore.outlet;

import de.obvara.tools.servicelocator.ServiceImplementation;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * A simple interface to lookup key store files.
 * 
 */
@ServiceImplementation(DefaultKeyStoreOutlet.class)
public interface IKeyStoreOutlet {

	/**
	 * Lookup a {@link KeyStore} of type <code>type</code> stored in
	 * <code>file</code>.
	 * <p>
	 * The returned value is cached if possible and reloaded only when the
	 * file was modified after the returned {@link KeyStore} was loaded.
	 * 
	 * @param file
	 *            The file of the {@link KeyStore} to look up
	 * 
	 * @param type
	 *            The type of the {@link KeyStore} to look up
	 * @return a {@link KeyStore} if exists or <code>null</code>.
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public KeyStore lookupKeyStore(File file, String type)
			throws GeneralSecurityException, IOException;
}
