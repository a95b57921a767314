package de.obvara.security.signature.policy;

import java.io.IOException;

/**
 * Interface of a generic policy.
 * 
 */
public interface IPolicy {

	/**
	 * Return the media type of this instance or null if unknown.
	 * 
	 * @return The media type.
	 */
	String getEncoding();

	/**
	 * Return the binary representation of this instance.
	 * 
	 * @return The binary representation.
	 * @throws IOException
	 *                         The data could not be read.
	 */
	byte[] getEncoded() throws IOException;

}
