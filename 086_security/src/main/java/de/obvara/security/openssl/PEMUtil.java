package de.obvara.security.openssl;

import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The encryption of traditional OpenSSL PEM keys (header DEK-Info): the key is derived from the
 * password with OpenSSL's MD5 based scheme, salted with the first 8 bytes of the IV.
 */
public class PEMUtil {

	/**
	 * Encrypt or decrypt <code>bytes</code> with the DEK algorithm <code>dekAlgorithm</code> (such
	 * as "DES-EDE3-CBC" or "AES-256-CBC").
	 *
	 * @throws IOException
	 *             if the algorithm is not supported or the password is wrong.
	 */
	public static byte[] crypt(boolean encrypt, String provider, byte[] bytes, Secret password,
			String dekAlgorithm, byte[] iv) throws IOException {
		String name = dekAlgorithm.toUpperCase();
		String algorithm;
		int keyBits;
		// This test must come before "DES-", which also matches "DES-EDE3-…"; in the other order a
		// 3DES key would be read as single DES with 64 bits.
		if (name.startsWith("DES-EDE3-")) { //$NON-NLS-1$
			algorithm = "DESede"; //$NON-NLS-1$
			keyBits = 192;
		} else if (name.startsWith("DES-")) { //$NON-NLS-1$
			algorithm = "DES"; //$NON-NLS-1$
			keyBits = 64;
		} else if (name.startsWith("AES-128-")) { //$NON-NLS-1$
			algorithm = "AES"; //$NON-NLS-1$
			keyBits = 128;
		} else if (name.startsWith("AES-192-")) { //$NON-NLS-1$
			algorithm = "AES"; //$NON-NLS-1$
			keyBits = 192;
		} else if (name.startsWith("AES-256-")) { //$NON-NLS-1$
			algorithm = "AES"; //$NON-NLS-1$
			keyBits = 256;
		} else {
			throw new IOException("unsupported DEK algorithm: " + dekAlgorithm); //$NON-NLS-1$
		}
		// The mode is the text after the last '-', so "AES-256-CBC" gives "CBC" and "DES-EDE3-CFB"
		// gives "CFB".
		String mode = name.substring(name.lastIndexOf('-') + 1);
		// Only the block modes CBC and ECB are padded; other modes such as CFB or OFB take the
		// data at its own length.
		String padding = "CBC".equals(mode) || "ECB".equals(mode) ? "PKCS5Padding" : "NoPadding"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The first 8 IV bytes are the salt. An IV shorter than 8 bytes makes arraycopy throw
		// IndexOutOfBoundsException, which is not turned into an IOException.
		byte[] salt = new byte[8];
		System.arraycopy(iv, 0, salt, 0, salt.length);
		try {
			OpenSSLPBEParametersGenerator generator = new OpenSSLPBEParametersGenerator(
					new MD5Digest());
			generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(password.getChars()), salt);
			// keyBits sets the derived key length: 192 gives 24 bytes for DESede or AES-192, and
			// 256 gives 32 bytes for AES-256.
			byte[] key = ((KeyParameter) generator.generateDerivedParameters(keyBits)).getKey();
			// A null provider lets the JCA pick the first installed provider that supports the
			// transformation.
			Cipher cipher = provider == null
					? Cipher.getInstance(algorithm + "/" + mode + "/" + padding) //$NON-NLS-1$ //$NON-NLS-2$
					: Cipher.getInstance(algorithm + "/" + mode + "/" + padding, provider); //$NON-NLS-1$ //$NON-NLS-2$
			int opmode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
			// ECB takes no IV; every other mode gets the full IV, not just the 8 salt bytes.
			if ("ECB".equals(mode)) { //$NON-NLS-1$
				cipher.init(opmode, keySpec);
			} else {
				cipher.init(opmode, keySpec, new IvParameterSpec(iv));
			}
			return cipher.doFinal(bytes);
		} catch (GeneralSecurityException e) {
			// A wrong password usually shows up here as a padding failure and is reported like any
			// other cipher failure.
			throw new IOException("PEM " + (encrypt ? "encryption" : "decryption") + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	private PEMUtil() {
		super();
	}

}
