package de.obvara.security.device.upreg.client;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Locale;

/**
 * The hash algorithms the UPReg service accepts for the hashes sent to be signed.
 */
public enum HashAlgorithm {

	SHA_256("SHA-256"), //$NON-NLS-1$

	SHA_384("SHA-384"), //$NON-NLS-1$

	SHA_512("SHA-512"), //$NON-NLS-1$

	SHA3_256("SHA3-256"), //$NON-NLS-1$

	SHA3_384("SHA3-384"), //$NON-NLS-1$

	SHA3_512("SHA3-512"); //$NON-NLS-1$

	/**
	 * The algorithm for a digest algorithm name; "SHA256", "sha-256" and "SHA-256" all give
	 * {@link #SHA_256}.
	 *
	 * @throws IllegalArgumentException
	 *             if the name is none of the supported algorithms
	 */
	public static HashAlgorithm forName(String name) {
		if (name != null) {
			// compared without dashes and case, so "SHA3-256" and "sha3256" match alike
			String key = name.replace("-", "").toUpperCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$
			for (HashAlgorithm algorithm : values()) {
				// Matches against the JCA name, not the constant name, so "SHA3_256" with an
				// underscore is rejected.
				if (algorithm.name.replace("-", "").equals(key)) { //$NON-NLS-1$ //$NON-NLS-2$
					return algorithm;
				}
			}
		}
		// Null names end here as well as unknown ones such as "SHA-1".
		throw new IllegalArgumentException("unsupported hash algorithm '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private final String name;

	private HashAlgorithm(String name) {
		this.name = name;
	}

	/**
	 * The JCA name of the algorithm, which is also its value on the wire.
	 */
	@JsonValue
	public String getName() {
		return name;
	}
}
