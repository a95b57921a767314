package de.obvara.pdf.crypt;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;

/**
 * The system security handler of the PDF standard encryption: keeps the
 * encryption dictionary and the file ID, and encrypts/decrypts strings and
 * streams with RC4 (V1, V2), the standard crypt filter (V4: RC4 or AES-128)
 * or AES-256 (V5).
 */
public class SystemSecurityHandler implements ISystemSecurityHandler {

	private static final byte[] SALT_AES = { 0x73, 0x41, 0x6c, 0x54 };

	/**
	 * The handler for an existing encryption dictionary.
	 *
	 * @param dict the /Encrypt dictionary
	 * @return the handler
	 */
	public static SystemSecurityHandler createFromCos(COSDictionary dict) {
		// /V, /Length and the filters come from the existing dictionary.
		return new SystemSecurityHandler(COSEncryption.createFromCos(dict));
	}

	/** RC4, 40 bit key. */
	public static SystemSecurityHandler createNewV1() {
		COSEncryption encryption = COSEncryption.createNew();
		encryption.setV(1);
		encryption.setLength(40);
		return new SystemSecurityHandler(encryption);
	}

	/** RC4, 128 bit key. */
	public static SystemSecurityHandler createNewV2() {
		COSEncryption encryption = COSEncryption.createNew();
		encryption.setV(2);
		encryption.setLength(128);
		return new SystemSecurityHandler(encryption);
	}

	/** Standard crypt filter with AES, 128 bit key. */
	public static SystemSecurityHandler createNewV4() {
		COSEncryption encryption = COSEncryption.createNew();
		encryption.setV(4);
		encryption.setLength(128);
		encryption.setStandardCryptFilter(COSEncryption.CN_CFM_AESV2, 16);
		return new SystemSecurityHandler(encryption);
	}

	/** Standard crypt filter with AES, 256 bit key. */
	public static SystemSecurityHandler createNewV5() {
		COSEncryption encryption = COSEncryption.createNew();
		encryption.setV(5);
		encryption.setLength(256);
		encryption.setStandardCryptFilter(COSEncryption.CN_CFM_AESV3, 32);
		return new SystemSecurityHandler(encryption);
	}

	private final COSEncryption encryption;

	private ISecurityHandler securityHandler;

	private byte[] fileId;

	private final SecureRandom random = new SecureRandom();

	public SystemSecurityHandler(COSEncryption encryption) {
		this.encryption = encryption;
	}

	@Override
	public COSEncryption getEncryption() {
		return encryption;
	}

	@Override
	public ISecurityHandler getSecurityHandler() {
		return securityHandler;
	}

	@Override
	public void setSecurityHandler(ISecurityHandler handler) {
		this.securityHandler = handler;
		if (handler != null) {
			handler.setSystemSecurityHandler(this);
			// The handler gets this instance back and can take over /P; then /Filter is set from
			// its name.
			encryption.setFilter(COSName.create(handler.getName()));
		}
	}

	/**
	 * The first part of the file identifier (/ID of the trailer); a random one
	 * is made when none was set.
	 *
	 * @return the id
	 */
	public byte[] getFileId() {
		// Drawn once and kept: the file key depends on it, so another ID would give another key.
		if (fileId == null) {
			fileId = new byte[16];
			random.nextBytes(fileId);
		}
		return fileId;
	}

	public void setFileId(byte[] fileId) {
		this.fileId = fileId;
	}

	@Override
	public int getVersion() {
		return encryption.getV();
	}

	@Override
	public int getLength() {
		// V5 is always 256 bits and V1 always 40; /Length counts only for the other versions.
		if (getVersion() == 5) {
			return 256;
		}
		if (getVersion() == 1) {
			return 40;
		}
		return encryption.getLength();
	}

	/**
	 * The key length in bytes.
	 *
	 * @return the length
	 */
	public int getLengthBytes() {
		return getLength() / 8;
	}

	@Override
	public boolean isEncryptMetadata() {
		return encryption.isEncryptMetadata();
	}

	protected COSName getMethod(boolean stream) {
		int v = getVersion();
		// Below V4 every string and stream uses RC4.
		if (v < 4) {
			return COSEncryption.CN_CFM_V2;
		}
		return encryption.getCryptFilterMethod(stream ? encryption.getStmF() : encryption.getStrF());
	}

	protected byte[] getCryptKey() throws COSSecurityException {
		if (securityHandler == null) {
			throw new COSSecurityException("no security handler"); //$NON-NLS-1$
		}
		return securityHandler.getCryptKey();
	}

	/**
	 * The key for one object (algorithm 1); the file key itself for AESV3.
	 */
	protected byte[] getObjectKey(COSName method, int objectNumber, int generationNumber)
			throws COSSecurityException {
		byte[] key = getCryptKey();
		// AESV3 uses the file key directly, with no key for each object.
		if (COSEncryption.CN_CFM_AESV3.equals(method)) {
			return key;
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			md5.update(key);
			// Low 3 bytes of the object number and low 2 of the generation, low byte first.
			md5.update(new byte[] { (byte) objectNumber, (byte) (objectNumber >> 8), (byte) (objectNumber >> 16),
					(byte) generationNumber, (byte) (generationNumber >> 8) });
			if (COSEncryption.CN_CFM_AESV2.equals(method)) {
				// AESV2 appends a fixed 4 byte suffix.
				md5.update(SALT_AES);
			}
			byte[] digest = md5.digest();
			// Key length + 5, capped at 16: a 5 byte key gives 10 bytes, a 16 byte key gives 16.
			return Arrays.copyOf(digest, Math.min(key.length + 5, 16));
		} catch (GeneralSecurityException e) {
			throw new COSSecurityException(e);
		}
	}

	protected byte[] crypt(byte[] data, boolean stream, boolean encrypt, int objectNumber, int generationNumber)
			throws COSSecurityException {
		if (data == null) {
			return null;
		}
		COSName method = getMethod(stream);
		// Identity filter: the same array comes back, not a copy.
		if (COSEncryption.CN_CFM_None.equals(method)) {
			return data;
		}
		byte[] key = getObjectKey(method, objectNumber, generationNumber);
		try {
			if (COSEncryption.CN_CFM_V2.equals(method)) {
				// RC4 is its own inverse, so the encrypt flag does not matter here.
				return rc4(key, data);
			}
			return encrypt ? aesEncrypt(key, data) : aesDecrypt(key, data);
		} catch (GeneralSecurityException e) {
			throw new COSSecurityException(e);
		}
	}

	@Override
	public byte[] decryptString(byte[] data, int objectNumber, int generationNumber) throws COSSecurityException {
		return crypt(data, false, false, objectNumber, generationNumber);
	}

	@Override
	public byte[] encryptString(byte[] data, int objectNumber, int generationNumber) throws COSSecurityException {
		return crypt(data, false, true, objectNumber, generationNumber);
	}

	@Override
	public byte[] decryptStream(byte[] data, int objectNumber, int generationNumber) throws COSSecurityException {
		return crypt(data, true, false, objectNumber, generationNumber);
	}

	@Override
	public byte[] encryptStream(byte[] data, int objectNumber, int generationNumber) throws COSSecurityException {
		return crypt(data, true, true, objectNumber, generationNumber);
	}

	/* ---------------- primitives ---------------- */

	static byte[] rc4(byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("ARCFOUR"); //$NON-NLS-1$
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR")); //$NON-NLS-1$
		return cipher.doFinal(data);
	}

	protected byte[] aesEncrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		// A random IV goes in front of the ciphertext; 5 data bytes give 16 + 16 = 32.
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); //$NON-NLS-1$
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv)); //$NON-NLS-1$
		byte[] encrypted = cipher.doFinal(data);
		byte[] result = new byte[16 + encrypted.length];
		System.arraycopy(iv, 0, result, 0, 16);
		System.arraycopy(encrypted, 0, result, 16, encrypted.length);
		return result;
	}

	protected byte[] aesDecrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		// Data shorter than an IV decrypts to nothing.
		if (data.length < 16) {
			return new byte[0];
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); //$NON-NLS-1$
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), //$NON-NLS-1$
				new IvParameterSpec(data, 0, 16));
		try {
			return cipher.doFinal(data, 16, data.length - 16);
		} catch (javax.crypto.BadPaddingException e) {
			// some producers write no (or broken) padding: decrypt without
			Cipher raw = Cipher.getInstance("AES/CBC/NoPadding"); //$NON-NLS-1$
			raw.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16)); //$NON-NLS-1$
			// A trailing partial block is dropped; 16 + 40 bytes decrypt 32.
			int len = (data.length - 16) / 16 * 16;
			return raw.doFinal(data, 16, len);
		}
	}
}
