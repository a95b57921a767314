package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

/**
 * A source of the private keys belonging to certificates, such as a key store.
 */
public interface IPrivateKeyProvider {

	/**
	 * @return The private key of <code>certificate</code>, unlocked with the password asked from
	 *         <code>passwordProvider</code>.
	 * @throws UnrecoverableKeyException
	 *             if the key can't be recovered, for instance with a wrong password.
	 * @throws IOException
	 */
	public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			IPasswordProvider passwordProvider) throws UnrecoverableKeyException, IOException;

	/**
	 * @return The name of the JCA provider to use with the keys returned.
	 */
	public String getProviderName();

	/**
	 * @return true if this provider holds the private key of <code>certificate</code>.
	 */
	public boolean hasPrivateKey(IX509PublicKeyCertificate certificate);

}
