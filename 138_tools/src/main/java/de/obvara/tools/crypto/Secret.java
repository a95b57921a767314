package de.obvara.tools.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * A secret value (password, PIN, key material) that is never held in plain
 * form. The value is encrypted either with a key private to this virtual
 * machine ({@link #hide(char[])}) or with a named {@link ICryptdec}
 * ({@link #hide(ICryptdec, char[])}), whose encrypted form can be stored (see
 * {@link #getEncoded()} and {@link #parse(String)}).
 */
public class Secret {

	/**
	 * 62 letters and digits; create picks each character uniformly with nextInt.
	 */
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"; //$NON-NLS-1$

	/**
	 * Delimiters of the stored form "{id}base64".
	 */
	private static final char ID_START = '{';

	private static final char ID_END = '}';

	/**
	 * The empty secret.
	 */
	public static final Secret EMPTY = hide(new byte[0]);

	/**
	 * A new secret with {@code length} random letters and digits.
	 * 
	 * @param length
	 * @return A new random secret
	 */
	public static Secret create(int length) {
		SecureRandom random = CryptoTools.createSecureRandom();
		// A negative length fails here with NegativeArraySizeException.
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = ALPHABET.charAt(random.nextInt(ALPHABET.length()));
		}
		try {
			return hide(chars);
		} finally {
			// The plain chars are wiped once hidden, even on failure.
			Arrays.fill(chars, ' ');
		}
	}

	/**
	 * Hide {@code bytes} with the key of this virtual machine.
	 * 
	 * @param bytes
	 * @return A new secret, null if {@code bytes} is null
	 */
	public static Secret hide(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			return hide(SessionCryptdec.get(), bytes);
		} catch (GeneralSecurityException e) {
			// Unchecked, so callers need no throws clause. A failure while EMPTY is initialized
			// makes the class fail to initialize.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Hide {@code chars} with the key of this virtual machine.
	 * 
	 * @param chars
	 * @return A new secret, null if {@code chars} is null
	 */
	public static Secret hide(char[] chars) {
		if (chars == null) {
			return null;
		}
		// The UTF-8 copy holds the plain value and is wiped after encryption.
		byte[] bytes = toBytes(chars);
		try {
			return hide(bytes);
		} finally {
			Arrays.fill(bytes, (byte) 0);
		}
	}

	/**
	 * Encrypt {@code bytes} with {@code cryptdec}.
	 * 
	 * @param cryptdec
	 * @param bytes
	 * @return A new secret, null if {@code bytes} is null
	 * @throws GeneralSecurityException
	 */
	public static Secret hide(ICryptdec cryptdec, byte[] bytes)
			throws GeneralSecurityException {
		if (bytes == null) {
			return null;
		}
		// Emptiness is recorded at hide time, so isEmpty need not decrypt.
		return new Secret(cryptdec, cryptdec.encrypt(bytes), bytes.length == 0);
	}

	/**
	 * Encrypt {@code chars} with {@code cryptdec}.
	 * 
	 * @param cryptdec
	 * @param chars
	 * @return A new secret, null if {@code chars} is null
	 * @throws GeneralSecurityException
	 */
	public static Secret hide(ICryptdec cryptdec, char[] chars)
			throws GeneralSecurityException {
		if (chars == null) {
			return null;
		}
		byte[] bytes = toBytes(chars);
		try {
			return hide(cryptdec, bytes);
		} finally {
			Arrays.fill(bytes, (byte) 0);
		}
	}

	/**
	 * Hide {@code chars} without leading and trailing whitespace.
	 * 
	 * @param chars
	 * @return A new secret, null if {@code chars} is null
	 */
	public static Secret hideTrimmed(char[] chars) {
		if (chars == null) {
			return null;
		}
		int start = 0;
		int end = chars.length;
		// Example: "  ab \n" hides as "ab"; all-whitespace input gives an empty secret.
		while (start < end && Character.isWhitespace(chars[start])) {
			start++;
		}
		while (end > start && Character.isWhitespace(chars[end - 1])) {
			end--;
		}
		char[] trimmed = Arrays.copyOfRange(chars, start, end);
		try {
			return hide(trimmed);
		} finally {
			Arrays.fill(trimmed, ' ');
		}
	}

	/**
	 * Parse a secret from its stored form. "{id}base64" is taken as the value
	 * encrypted by the cryptdec registered as "id" in the
	 * {@link CryptoEnvironment} ("{}base64" uses the default decryption
	 * cryptdec); anything else is taken as the plain value.
	 * 
	 * @param value
	 * @return A new secret, null if {@code value} is null
	 */
	public static Secret parse(String value) {
		if (value == null) {
			return null;
		}
		// indexOf finds the first '}', at index 1 or later since index 0 is '{'. For example,
		// "{}abc" uses the default decryption cryptdec and "{x}abc" the factory "x".
		if (value.length() > 1 && value.charAt(0) == ID_START) {
			int end = value.indexOf(ID_END);
			if (end > 0) {
				String id = value.substring(1, end);
				try {
					ICryptdec cryptdec;
					if (id.isEmpty()) {
						cryptdec = CryptoEnvironment.get()
								.createDefaultCryptdecDecrypt();
					} else if (SessionCryptdec.ID.equals(id)) {
						cryptdec = SessionCryptdec.get();
					} else {
						ICryptdecFactory factory = CryptoEnvironment.get()
								.lookupCryptdecFactory(id);
						cryptdec = factory == null ? null : factory
								.createCryptdec();
					}
					// The value is not decrypted here; a wrong key shows only when the plain value
					// is read.
					if (cryptdec != null) {
						byte[] encrypted = Base64.getDecoder().decode(
								value.substring(end + 1));
						return new Secret(cryptdec, encrypted, false);
					}
				} catch (GeneralSecurityException | IllegalArgumentException e) {
					// not an encrypted value, taken as plain
				}
			}
		}
		// Reached for plain text, and for a "{id}" form whose cryptdec is missing or whose base64
		// is bad. Then the whole string, braces included, is the secret.
		return hide(value.toCharArray());
	}

	private static byte[] toBytes(char[] chars) {
		ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer
				.wrap(chars));
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		// The encoder's buffer also holds the plain bytes, so its array is wiped.
		if (buffer.hasArray()) {
			Arrays.fill(buffer.array(), (byte) 0);
		}
		return bytes;
	}

	private static char[] toChars(byte[] bytes) {
		CharBuffer buffer = StandardCharsets.UTF_8.decode(ByteBuffer
				.wrap(bytes));
		char[] chars = new char[buffer.remaining()];
		buffer.get(chars);
		if (buffer.hasArray()) {
			// The decoder's buffer holds the plain characters, so its array is wiped.
			Arrays.fill(buffer.array(), ' ');
		}
		return chars;
	}

	private final ICryptdec cryptdec;

	private final byte[] encrypted;

	private final boolean empty;

	protected Secret(ICryptdec cryptdec, byte[] encrypted, boolean empty) {
		super();
		this.cryptdec = cryptdec;
		this.encrypted = encrypted;
		this.empty = empty;
	}

	/**
	 * The plain bytes of the secret (the UTF-8 encoding for a secret created
	 * from characters). The caller should clear the array after use.
	 * 
	 * @return The plain bytes
	 * @throws GeneralSecurityException
	 */
	public byte[] getBytes() throws GeneralSecurityException {
		return cryptdec.decrypt(encrypted);
	}

	/**
	 * The plain characters of the secret. The caller should clear the array
	 * after use.
	 * 
	 * @return The plain characters
	 * @throws GeneralSecurityException
	 */
	public char[] getChars() throws GeneralSecurityException {
		byte[] bytes = getBytes();
		try {
			return toChars(bytes);
		} finally {
			Arrays.fill(bytes, (byte) 0);
		}
	}

	/**
	 * The stored form of this secret, "{id}base64" with the encrypted value.
	 * A secret hidden with the key of this virtual machine is encrypted with
	 * the default encryption cryptdec of the {@link CryptoEnvironment}, if
	 * there is one.
	 * 
	 * @return The stored form of this secret
	 */
	public String getEncoded() {
		ICryptdec tempCryptdec = cryptdec;
		byte[] tempEncrypted = encrypted;
		// The session key is private to this virtual machine, so the value is re-encrypted with
		// the default encryption cryptdec when one exists. Without one, or on failure, the session
		// form is returned.
		if (tempCryptdec instanceof SessionCryptdec) {
			try {
				ICryptdec defaultCryptdec = CryptoEnvironment.get()
						.createDefaultCryptdecEncrypt();
				if (defaultCryptdec != null) {
					byte[] bytes = getBytes();
					try {
						tempEncrypted = defaultCryptdec.encrypt(bytes);
						tempCryptdec = defaultCryptdec;
					} finally {
						Arrays.fill(bytes, (byte) 0);
					}
				}
			} catch (GeneralSecurityException e) {
				// keep the session form
			}
		}
		return ID_START + tempCryptdec.getId() + ID_END
				+ Base64.getEncoder().encodeToString(tempEncrypted);
	}

	/**
	 * The plain value of the secret as a string.
	 * 
	 * @return The plain value
	 * @throws GeneralSecurityException
	 */
	public String getString() throws GeneralSecurityException {
		char[] chars = getChars();
		try {
			return new String(chars);
		} finally {
			Arrays.fill(chars, ' ');
		}
	}

	/**
	 * true if the secret has no content. An encrypted value read by
	 * {@link #parse(String)} is decrypted to find out.
	 * 
	 * @return true if the secret has no content
	 */
	public boolean isEmpty() {
		if (empty) {
			return true;
		}
		// Values under the virtual machine key are taken as non-empty without decrypting.
		if (cryptdec instanceof SessionCryptdec) {
			return false;
		}
		try {
			byte[] bytes = getBytes();
			Arrays.fill(bytes, (byte) 0);
			return bytes.length == 0;
		} catch (GeneralSecurityException e) {
			// A value that can not be decrypted counts as not empty.
			return false;
		}
	}

	@Override
	public String toString() {
		// Never shows the value or its encrypted form.
		return "Secret[***]"; //$NON-NLS-1$
	}
}
