package de.obvara.tools.authenticate;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Helpers for stored passwords: a password is kept as a salted hash.
 */
public class PasswordTools {

	private static final String ALGORITHM = "PBKDF2WithHmacSHA256"; //$NON-NLS-1$

	/**
	 * Changing ITERATIONS, KEY_BITS, ALGORITHM or the salt encoding changes every hash, so stored
	 * hashes would no longer match.
	 */
	private static final int ITERATIONS = 10000;

	private static final int KEY_BITS = 256;

	/**
	 * The hash (base 64) of <code>password</code> with <code>salt</code> (PBKDF2 with
	 * HMAC-SHA256).
	 */
	public static String hash(String salt, char[] password) {
		// A null salt hashes the same as an empty one.
		byte[] saltBytes = (salt == null ? "" : salt).getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
		PBEKeySpec spec = new PBEKeySpec(password, saltBytes, ITERATIONS, KEY_BITS);
		try {
			byte[] hash = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
			// 256 bits are 32 bytes, which Base64 gives as 44 characters.
			return Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} finally {
			// Clears the spec's own copy of the password; the caller's array is left for the
			// caller to clear.
			spec.clearPassword();
		}
	}

	private PasswordTools() {
	}
}
