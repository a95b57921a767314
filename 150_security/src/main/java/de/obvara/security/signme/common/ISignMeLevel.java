package de.obvara.security.signme.common;

import de.galrovex.signme.api.v2.gen.TokenCapability;

/**
 * A level of sign-me signatures or seals: the token capabilities it needs and the sign-me
 * signature type prefix it uses.
 */
public interface ISignMeLevel {

	/**
	 * @return the token capabilities a token of this level must have
	 */
	TokenCapability[] getCapabilities();

	/**
	 * @return the encryption algorithm assumed as long as no certificate is known
	 */
	String getDefaultEncryptionAlgorithmName();

	/**
	 * @return the identifier of this level, unique among all levels
	 */
	String getId();

	/**
	 * @return the level part of the sign-me signature type
	 */
	String getSignatureTypePrefix();

	/**
	 * @return <code>true</code> for a seal (no natural person, no enrollment)
	 */
	boolean isSealing();
}
