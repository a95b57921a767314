package de.obvara.tools.crypto.api;

import java.io.IOException;

/**
 * Supplies a byte array, for example key material, a salt or an IV.
 */
public interface IByteProvider {

	/**
	 * The bytes; the caller may change the array.
	 * 
	 * @return The bytes
	 * @throws IOException
	 */
	public byte[] getBytes() throws IOException;
}
