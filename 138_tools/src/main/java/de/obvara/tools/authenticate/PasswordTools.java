package de.obvara.tools.authenticate;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Helpers for stored passwords: a password is kept as a salted hash.
 */
public class PasswordTools {

	private static final int ITERATIONS = 10000;

	private static final int KEY_BITS = 256;

	/**
	 * The hash (base 64) of <code>password</code> with <code>salt</code> (PBKDF2 with
	 * HMAC-SHA256; a null salt is empty).
	 */
	public static String hash(String salt, char[] password) {
		byte[] saltBytes = (salt == null ? "" : salt).getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
		byte[] passwordBytes = PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password);
		try {
			PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
			generator.init(passwordBytes, saltBytes, ITERATIONS);
			return Base64.getEncoder().encodeToString(((KeyParameter) generator.generateDerivedParameters(KEY_BITS)).getKey());
		} finally {
			Arrays.fill(passwordBytes, (byte) 0);
		}
	}

	private PasswordTools() {
	}
}
