package de.obvara.security.app.timestamp;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;

/**
 * A {@link ISecurityApplication} providing qualified time assertions.
 * 
 * 
 */
public interface ITimestampCreator extends ISecurityApplication {

	/**
	 * Create a timestamp response based on a timestampRequest.
	 * 
	 * Some device implementations may ignore the request format, depending on the
	 * capabilities. At least ITimestampCreators should always expect plain
	 * request for ease of use. Users must note that an applications response may
	 * not match the encoding of the request.
	 * 
	 * @param timestampRequest
	 *            The request to be processed
	 * @return The object representing the timestamp
	 * @throws SecurityApplicationException
	 */
	public ITimestampResponse createTimestamp(ITimestampRequest timestampRequest) throws SecurityApplicationException;
}
