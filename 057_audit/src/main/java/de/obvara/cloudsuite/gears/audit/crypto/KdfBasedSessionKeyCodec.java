package de.obvara.cloudsuite.gears.audit.crypto;

import de.obvara.security.audit.v2.core.AuditException;
import de.obvara.security.audit.v2.core.IAuditSessionKeyCodec;
import de.obvara.tools.crypto.api.IByteProvider;
import de.obvara.tools.crypto.api.IKeyDerivationFunction;
import de.obvara.tools.encoding.Base64;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A service that encodes a session key using an input from the configured
 * input provider and a configured KDF. A new AES-128 key will be derived using
 * the configured KDF. To de- or encode the audit session key, the audit session
 * key will be en/decrypted with the same AES-128 key and the usual AES
 * configuration.
 *
 */
public class KdfBasedSessionKeyCodec
		implements IAuditSessionKeyCodec {

	/**
	 * Derived keys are always 16 bytes, so the wrapping cipher runs AES-128 whatever the KDF could
	 * produce.
	 */
	private static final int KEY_LENGTH = 16;

	/**
	 * External representation of the session key material used for encoding.
	 */
	public static final String PARAM_VALUE = "value";

	/**
	 * External representation of the key derivation input material used for encoding.
	 */
	public static final String PARAM_KDFINPUT = "kdfInput";

	/**
	 * External representation of the key type
	 */
	public static final String PARAM_TYPE = "type";

	/**
	 * The length of the intialization vector.
	 */
	private static final int IV_LENGTH = 16;

	/**
	 * The symmetric encryption algorithm for key wrapping
	 */
	public static final String ENCRYPTION_ALGORITHM = "AES";

	/**
	 * The symmetric cipher for key wrapping
	 */
	public static final String ENCRYPTION_ALGORITHM_ID = "AES/CBC/PKCS5Padding";

	private IByteProvider inputProvider;
	private IKeyDerivationFunction kdf;

	protected Cipher createDecipher(SecretKey key) throws GeneralSecurityException {
		// The IV is fixed at zero and is not stored in the params, so encipher and decipher must
		// build it the same way or stored session keys no longer decrypt.
		byte[] iv = new byte[IV_LENGTH];
		Arrays.fill(iv, (byte) 0);
		IvParameterSpec ips = new IvParameterSpec(iv);
		// create instance of Cipher
		Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM_ID);
		cipher.init(Cipher.DECRYPT_MODE, key, ips);

		return cipher;
	}

	protected Cipher createEncipher(SecretKey key) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		Arrays.fill(iv, (byte) 0);
		IvParameterSpec ips = new IvParameterSpec(iv);
		// create instance of Cipher
		Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM_ID);
		cipher.init(Cipher.ENCRYPT_MODE, key, ips);

		return cipher;
	}

	public byte[] createSessionKey(Map params) throws AuditException {
		String type = (String) params.get(PARAM_TYPE);
		// The type must be exactly the runtime class name written by createSessionKeyParams. A
		// missing type, or params from another codec or a subclass, is rejected.
		if (!getClass().getName().equals(type)) {
			throw new AuditException("cannot create session key, unsupported key type");
		}
		String inputString = (String) params.get(PARAM_KDFINPUT);
		byte[] kdfInput;
		try {
			kdfInput = decode(inputString);
		} catch (IOException e) {
			throw new AuditException("cannot create session key, key encoding failure", e);
		}
		String valueString = (String) params.get(PARAM_VALUE);
		byte[] value;
		try {
			value = decode(valueString);
		} catch (IOException e) {
			throw new AuditException("cannot create session key, key encoding failure", e);
		}

		IKeyDerivationFunction keyProvider = getKdf();
		try {
			// The key is re-derived from the stored input, so it only matches if the KDF is
			// configured as it was when the params were created.
			byte[] keyMaterial = keyProvider.derive(kdfInput, KEY_LENGTH);
			SecretKey key = new SecretKeySpec(keyMaterial, ENCRYPTION_ALGORITHM);
			Cipher decipher = createDecipher(key);
			// A wrong key usually shows up here as a padding failure, which is reported as an
			// AuditException.
			return decipher.doFinal(value);
		} catch (Exception e) {
			throw new AuditException("cannot create session key, decipher failure", e);
		}
	}

	public Map createSessionKeyParams(byte[] value) throws AuditException {
		IKeyDerivationFunction keyProvider = getKdf();
		byte[] kdfInput;
		try {
			kdfInput = getInputProvider().getBytes();
		} catch (IOException e1) {
			throw new AuditException("cannot create session key params, kdf input creation failed", e1);
		}
		// A null input escapes as an IllegalArgumentException, not an AuditException.
		if (kdfInput == null) {
			throw new IllegalArgumentException("kdf input is required for key derivation");
		}
		try {
			byte[] keyMaterial = keyProvider.derive(kdfInput, KEY_LENGTH);
			SecretKey key = new SecretKeySpec(keyMaterial, ENCRYPTION_ALGORITHM);
			Cipher encipher = createEncipher(key);
			// PKCS5 padding fills whole 16-byte blocks, so a 16-byte session key becomes 32 bytes,
			// or 44 Base64 characters.
			byte[] encoded = encipher.doFinal(value);
			Map<String, String> keyParams = new HashMap<String, String>();
			keyParams.put(PARAM_TYPE, getClass().getName());
			// The KDF input is stored with the ciphertext so that createSessionKey can derive the
			// same key without calling the input provider.
			keyParams.put(PARAM_KDFINPUT, encode(kdfInput));
			keyParams.put(PARAM_VALUE, encode(encoded));
			return keyParams;
		} catch (Exception e) {
			throw new AuditException("cannot create session key, encipher failure", e);
		}
	}

	protected byte[] decode(String value) throws IOException {
		return Base64.decode(value);
	}

	protected String encode(byte[] value) {
		return new String(Base64.encode(value));
	}

	/**
	 * @return the inputProvider
	 */
	public IByteProvider getInputProvider() {
		return inputProvider;
	}

	/**
	 * @return the kdf
	 */
	public IKeyDerivationFunction getKdf() {
		return kdf;
	}

	@PostConstruct
	public void init() {
		// Only the input provider is checked at startup. A missing KDF first fails on use and is
		// wrapped as an AuditException.
		if (null == inputProvider) {
			throw new IllegalArgumentException("kdf input provider is required for key derivation");
		}
	}

	/**
	 * @param provider the inputProvider to set
	 */
	public void setInputProvider(IByteProvider provider) {
		this.inputProvider = provider;
	}

	/**
	 * @param keyDerivationFunction the kdf to set
	 */
	public void setKdf(IKeyDerivationFunction keyDerivationFunction) {
		this.kdf = keyDerivationFunction;
	}

}
