package de.obvara.tools.authenticate;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Helpers for stored passwords: a password is kept as a salted hash.
 */
public class PasswordTools {

	private static final String ALGORITHM = "PBKDF2WithHmacSHA256"; //$NON-NLS-1$

	private static final int ITERATIONS = 10000;

	private static final int KEY_BITS = 256;

	/**
	 * The hash (base 64) of <code>password</code> with <code>salt</code> (PBKDF2 with
	 * HMAC-SHA256).
	 */
	public static String hash(String salt, char[] password) {
		byte[] saltBytes = (salt == null ? "" : salt).getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
		if (saltBytes.length == 0) {
			// the key spec refuses an empty salt, PBKDF2 itself takes it
			PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
			generator.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password), saltBytes, ITERATIONS);
			return Base64.getEncoder().encodeToString(((KeyParameter) generator.generateDerivedParameters(KEY_BITS)).getKey());
		}
		PBEKeySpec spec = new PBEKeySpec(password, saltBytes, ITERATIONS, KEY_BITS);
		try {
			byte[] hash = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
			return Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} finally {
			spec.clearPassword();
		}
	}

	private PasswordTools() {
	}
}
