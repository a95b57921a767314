package de.obvara.tools.digest;

/**
 * An object that carries a digest.
 */
public interface IDigestSupport {

	/**
	 * The digest or null.
	 * 
	 * @return The digest or null
	 */
	public IDigest getDigest();
}
