package de.obvara.tools.crypto.api;

import java.io.IOException;

/**
 * Supplies any number of bytes, for example random bytes.
 */
public interface IByteStreamProvider {

	/**
	 * The next {@code length} bytes.
	 * 
	 * @param length
	 * @return The bytes
	 * @throws IOException
	 */
	public byte[] getBytes(int length) throws IOException;
}
