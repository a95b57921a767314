/*
 * Wraps a digest as a timestamp request in the "plain" format, encoding it as the digest's own
 * encoding with nothing added around it.
 */
package de.obvara.security.app.timestamp;

import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * A basic implementation of {@link ITimestampRequest}.
 * 
 * 
 */
public class PlainTimestampRequest implements ITimestampRequest {

	public static final String FORMAT = "plain";

	private IDigest digest;

	public PlainTimestampRequest(IDigest digest) {
		this.digest = digest;
	}

	public IDigest getDigest() {
		return digest;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		// Goes through the getter, so a subclass overriding getDigest also changes these bytes.
		return getDigest().getEncoded();
	}

	@Override
	public String getFormat() {
		return FORMAT;
	}

}
