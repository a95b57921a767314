package de.obvara.security.encoding;

import java.io.IOException;

/**
 * A generic encoding interface
 */
public interface IEncoding {

	/**
	 * Return a unique string identifier of the encoding.
	 * 
	 * @return A unique string identifier of the encoding.
	 */
	public String getName();

	/**
	 * Return the result of reversing the encoding.
	 * 
	 * @param bytes
	 * @return the result of reversing the encoding
	 * @throws IOException
	 */
	public byte[] decode(byte[] bytes) throws IOException;

	/**
	 * Encode bytes from byte array and return the result.
	 * 
	 * 
	 * @param bytes
	 * @return Encode bytes from byte array and return the result.
	 * @throws IOException
	 */
	public byte[] encode(byte[] bytes) throws IOException;

	/**
	 * Test if the decoded value of encoded matches bytes
	 * 
	 * @param bytes
	 * @param encoded
	 * @return true if the decoded value matches
	 * @throws IOException
	 */
	public boolean match(byte[] bytes, byte[] encoded) throws IOException;

}
