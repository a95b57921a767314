package de.obvara.security.app.timestamp;

import java.io.IOException;

/**
 * An abstract interface for data containers representing a timestamp request to
 * be sent to a {@link ITimestampCreator}.
 * 
 * Note that the encoding returned by {@link ITimestampRequest#getFormat()}
 * informs the {@link ITimestampCreator} how the timestamp request is to be
 * encoded.
 * 
 * Certain {@link ITimestampCreator} may support more than the format used in an
 * {@link ITimestampRequest}. If the {@link ITimestampCreator} do not support a
 * certain format, the processing {@link ITimestampCreator} is free to convert
 * the encoding and issue an {@link ITimestampResponse} with another encoding.
 * 
 * 
 */
public interface ITimestampRequest {

	/**
	 * A byte array representation of the request.
	 * 
	 * @return The request encoded
	 * @throws IOException
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * 
	 * @return Returns the request's default encoding.
	 */
	public String getFormat();
}
