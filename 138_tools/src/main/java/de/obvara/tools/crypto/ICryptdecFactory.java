package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;

/**
 * Creates {@link ICryptdec} instances of one kind, identified by an id.
 */
public interface ICryptdecFactory {

	/**
	 * A new {@link ICryptdec}.
	 * 
	 * @return A new {@link ICryptdec}
	 * @throws GeneralSecurityException
	 */
	public ICryptdec createCryptdec() throws GeneralSecurityException;

	/**
	 * The id of this factory.
	 * 
	 * @return The id of this factory.
	 */
	public String getId();
}
