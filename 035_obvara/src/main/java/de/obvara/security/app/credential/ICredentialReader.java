package de.obvara.security.app.credential;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.provider.keystore.ICredential;

import java.util.Iterator;

/**
 * A {@link ICredentialReader} implementation will read the credentials in a
 * <code>Iterator</code>.
 * 
 * @see ICredential
 * 
 */
public interface ICredentialReader extends ISecurityApplication {
	/**
	 * An iterator over all certificate entries found on this device.
	 * 
	 * @return the credentials
	 * @throws SecurityApplicationException
	 * 
	 */
	public Iterator<ICredential> loadCredentials()
			throws SecurityApplicationException;

}
