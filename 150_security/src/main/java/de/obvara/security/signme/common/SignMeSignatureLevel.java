package de.obvara.security.signme.common;

import de.galrovex.signme.api.v2.gen.TokenCapability;

/**
 * The signature levels of a natural person on sign-me.
 */
public enum SignMeSignatureLevel implements ISignMeLevel {

	/**
	 * The prefix starts the signature type, e.g. ADVANCED with CMS_BASIC_T gives
	 * "AES_CMS_BASIC_T_DIGEST".
	 */
	QUALIFIED("QES", TokenCapability.QES), //$NON-NLS-1$
	ADVANCED("AES", TokenCapability.AES), //$NON-NLS-1$
	BASIC("SES", TokenCapability.SES); //$NON-NLS-1$

	private final String prefix;

	private final TokenCapability capability;

	private SignMeSignatureLevel(String prefix, TokenCapability capability) {
		this.prefix = prefix;
		this.capability = capability;
	}

	@Override
	public TokenCapability[] getCapabilities() {
		return new TokenCapability[] { capability };
	}

	@Override
	public String getDefaultEncryptionAlgorithmName() {
		return "ECDSA"; //$NON-NLS-1$
	}

	@Override
	public String getId() {
		// The id is built from the constant's name, so renaming a constant changes its id, e.g.
		// "signme.signature.QUALIFIED".
		return "signme.signature." + name(); //$NON-NLS-1$
	}

	@Override
	public String getSignatureTypePrefix() {
		return prefix;
	}

	@Override
	public boolean isSealing() {
		return false;
	}
}
