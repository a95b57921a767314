package de.obvara.security.crl;

import java.io.IOException;

/**
 * Fetches the content described by an {@link IRemoteAccessInfo} of its type.
 */
public interface IRemoteAccessor {

	/**
	 * Download the content.
	 * 
	 * @param accessInfo
	 *            Where to fetch from
	 * @return The content
	 * @throws IOException
	 */
	public byte[] download(IRemoteAccessInfo accessInfo) throws IOException;

}
