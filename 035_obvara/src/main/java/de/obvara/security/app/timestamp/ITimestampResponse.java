package de.obvara.security.app.timestamp;

import de.obvara.security.timestamp.ITimestampToken;

import java.io.IOException;

/**
 * An abstract interface for objects carrying a timestamp as processed by an
 * {@link ITimestampCreator}.
 * 
 * 
 */
public interface ITimestampResponse {
	/**
	 * 
	 * @return The response encoded
	 * @throws IOException
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * Decode the receivedTimestamp and return the {@link ITimestampToken} it
	 * contains.
	 * 
	 * @return The timestamp response's timestamp token
	 * @throws IOException
	 */
	public ITimestampToken getTimestamp() throws IOException;
}
