/*
 * Holds a timestamp token that is already decoded, so getTimestamp returns it as is and the
 * encoded response is just the token's encoding.
 */
package de.obvara.security.app.timestamp;

import de.obvara.security.timestamp.ITimestampToken;

import java.io.IOException;

/**
 * A basic implementation of {@link ITimestampResponse}.
 * 
 * 
 */
public class PlainTimestampResponse implements ITimestampResponse {

	private ITimestampToken timestamp;

	public PlainTimestampResponse(ITimestampToken timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		// Routed through getTimestamp, so an override of that method also decides these bytes.
		return getTimestamp().getEncoded();
	}

	@Override
	public ITimestampToken getTimestamp() throws IOException {
		return timestamp;
	}
}
