/*
 * Identity encoding: encode and decode return the very array passed in, with no length or format
 * checks.
 */
package de.obvara.security.encoding;

import java.io.IOException;

/**
 * A noop encoding
 */
public class NoopEncoding extends AbstractEncoding {

	public static final String NAME = "Noop";

	public NoopEncoding() {
		super();
	}

	@Override
	protected byte[] basicDecode(byte[] bytes) throws IOException {
		return bytes;
	}

	@Override
	protected byte[] basicEncode(byte[] bytes) throws IOException {
		return bytes;
	}

	@Override
	public String getName() {
		return NAME;
	}

}
