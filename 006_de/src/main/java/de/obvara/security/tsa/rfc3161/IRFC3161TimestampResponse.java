package de.obvara.security.tsa.rfc3161;

import de.obvara.asn1.rfc3161.TimeStampResp;
import de.obvara.security.app.timestamp.ITimestampResponse;

import java.io.IOException;

/**
 * A single timestamping response in RFC3161 format.
 * 
 * 
 */
public interface IRFC3161TimestampResponse extends ITimestampResponse {
	/**
	 * The {@link TimeStampResp} encapsulated in this response.
	 * 
	 * @return The {@link TimeStampResp} encapsulated in this response.
	 * 
	 * @throws IOException
	 */
	public TimeStampResp getTimeStampResp() throws IOException;
}
