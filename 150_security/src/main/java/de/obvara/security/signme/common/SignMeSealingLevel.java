package de.obvara.security.signme.common;

import de.galrovex.signme.api.v2.gen.TokenCapability;

/**
 * The seal levels of a legal person on sign-me.
 */
public enum SignMeSealingLevel implements ISignMeLevel {

	/**
	 * The prefix starts the sign-me signature type, e.g. "QSEAL_CADES_B_DIGEST" together with the
	 * CADES format.
	 */
	QUALIFIED_SEAL("QSEAL", TokenCapability.QSEAL); //$NON-NLS-1$

	private final String prefix;

	private final TokenCapability capability;

	private SignMeSealingLevel(String prefix, TokenCapability capability) {
		this.prefix = prefix;
		this.capability = capability;
	}

	@Override
	public TokenCapability[] getCapabilities() {
		// Each call gives a new array, so a caller that changes it does not change the level.
		return new TokenCapability[] { capability };
	}

	@Override
	public String getDefaultEncryptionAlgorithmName() {
		return "ECDSA"; //$NON-NLS-1$
	}

	@Override
	public String getId() {
		return "signme.sealing." + name(); //$NON-NLS-1$
	}

	@Override
	public String getSignatureTypePrefix() {
		return prefix;
	}

	@Override
	public boolean isSealing() {
		return true;
	}
}
