package de.obvara.tools.crypto.api;

/**
 * The parameters of a symmetric cipher operation: the key and the
 * initialization vector.
 */
public interface ICipherParameter {

	/**
	 * The initialization vector or null.
	 * 
	 * @return The initialization vector or null
	 */
	public byte[] getIv();

	/**
	 * The key material.
	 * 
	 * @return The key material
	 */
	public byte[] getKey();
}
