package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

/**
 * Helpers for {@link Secret} values and random number generation.
 */
public class CryptoTools {

	/**
	 * A {@link Secret} from a configuration value, in plain or encrypted form
	 * (see {@link Secret#parse(String)}).
	 * 
	 * @param value
	 * @return A new secret, null if {@code value} is null
	 */
	public static Secret createSecret(String value) {
		return Secret.parse(value);
	}

	/**
	 * A new, seeded {@link SecureRandom}.
	 * 
	 * @return A new {@link SecureRandom}
	 */
	public static SecureRandom createSecureRandom() {
		SecureRandom random = new SecureRandom();
		// Drawing one byte makes the generator seed itself now rather than at its first real use.
		random.nextBytes(new byte[1]);
		return random;
	}

	/**
	 * The plain bytes of {@code secret}, null if {@code secret} is null.
	 * 
	 * @param secret
	 * @return The plain bytes or null
	 * @throws GeneralSecurityException
	 */
	public static byte[] getBytes(Secret secret)
			throws GeneralSecurityException {
		return secret == null ? null : secret.getBytes();
	}

	/**
	 * The plain characters of {@code secret}, null if {@code secret} is null.
	 * 
	 * @param secret
	 * @return The plain characters or null
	 * @throws GeneralSecurityException
	 */
	public static char[] getChars(Secret secret)
			throws GeneralSecurityException {
		return secret == null ? null : secret.getChars();
	}

	/**
	 * The plain characters of {@code secret}, {@code defaultValue} if
	 * {@code secret} is null or can not be decrypted.
	 * 
	 * @param secret
	 * @param defaultValue
	 * @return The plain characters or {@code defaultValue}
	 */
	public static char[] getCharsNotNull(Secret secret, char[] defaultValue) {
		// The defaultValue array itself is returned, not a copy. A caller that clears the result
		// also clears its default.
		if (secret == null) {
			return defaultValue;
		}
		try {
			char[] result = secret.getChars();
			return result == null ? defaultValue : result;
		} catch (GeneralSecurityException e) {
			return defaultValue;
		}
	}

	/**
	 * The plain value of {@code secret}, null if {@code secret} is null.
	 * 
	 * @param secret
	 * @return The plain value or null
	 * @throws GeneralSecurityException
	 */
	public static String getString(Secret secret)
			throws GeneralSecurityException {
		return secret == null ? null : secret.getString();
	}

	/**
	 * The plain value of {@code secret}, the empty string if {@code secret}
	 * is null.
	 * 
	 * @param secret
	 * @return The plain value or ""
	 * @throws GeneralSecurityException
	 */
	public static String getStringNotNull(Secret secret)
			throws GeneralSecurityException {
		// Unlike the two-argument form, a decryption failure still throws here.
		String result = getString(secret);
		return result == null ? "" : result; //$NON-NLS-1$
	}

	/**
	 * The plain value of {@code secret}, {@code defaultValue} if
	 * {@code secret} is null or can not be decrypted.
	 * 
	 * @param secret
	 * @param defaultValue
	 * @return The plain value or {@code defaultValue}
	 */
	public static String getStringNotNull(Secret secret, String defaultValue) {
		if (secret == null) {
			return defaultValue;
		}
		try {
			String result = secret.getString();
			return result == null ? defaultValue : result;
		} catch (GeneralSecurityException e) {
			return defaultValue;
		}
	}

	/**
	 * true if {@code secret} is null or empty.
	 * 
	 * @param secret
	 * @return true if {@code secret} is null or empty.
	 */
	public static boolean isEmpty(Secret secret) {
		// May decrypt the value to check; see Secret.isEmpty.
		return secret == null || secret.isEmpty();
	}

	/**
	 * A {@link Secret} from {@code value}: a {@link Secret} as is, a
	 * {@code char[]} or {@code byte[]} hidden, any other object by its string
	 * form.
	 * 
	 * @param value
	 * @return A secret or null
	 */
	public static Secret toSecret(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Secret) {
			return (Secret) value;
		}
		// Arrays are hidden as they are and never parsed, so a char[] starting with "{" is not
		// read as a stored form.
		if (value instanceof char[]) {
			return Secret.hide((char[]) value);
		}
		if (value instanceof byte[]) {
			return Secret.hide((byte[]) value);
		}
		// Any other object goes through its string form and Secret.parse. A string "{id}base64" is
		// decrypted with that cryptdec; anything else is hidden as plain text.
		return createSecret(String.valueOf(value));
	}

	private CryptoTools() {
		super();
	}
}
