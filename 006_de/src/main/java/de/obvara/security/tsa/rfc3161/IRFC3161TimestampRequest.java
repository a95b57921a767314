package de.obvara.security.tsa.rfc3161;

import de.obvara.asn1.rfc3161.TimeStampReq;
import de.obvara.security.app.timestamp.ITimestampRequest;

import java.io.IOException;

/**
 * A single timestamp request in RFC3161 format.
 * 
 * 
 */
public interface IRFC3161TimestampRequest extends ITimestampRequest {
	/**
	 * The format identifier for requests of this format. In this case the string
	 * "RFC3161"
	 * 
	 */
	public static final String FORMAT = "RFC3161";

	/**
	 * The {@link TimeStampReq} contained in this request.
	 * 
	 * @return The {@link TimeStampReq} contained in this request.
	 * 
	 * @throws IOException
	 */
	public TimeStampReq getTimeStampReq() throws IOException;
}
