package de.obvara.pdf.crypt;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The standard security handler revision 6 (AES-256, ISO 32000-2); reads
 * revision 5 files too.
 */
public class StandardSecurityHandlerR6 extends StandardSecurityHandler {

	/**
	 * 5 or 6; only hash behaves differently for 5.
	 */
	private final int revision;

	private final SecureRandom random = new SecureRandom();

	public StandardSecurityHandlerR6() {
		this(6);
	}

	protected StandardSecurityHandlerR6(int revision) {
		this.revision = revision;
	}

	@Override
	public int getRevision() {
		return revision;
	}

	/** Passwords are UTF-8, at most 127 bytes. */
	protected static byte[] truncate(byte[] password) {
		if (password == null) {
			return new byte[0];
		}
		// Longer passwords are cut to 127 bytes; shorter ones are used as they are, without
		// padding.
		return password.length > 127 ? Arrays.copyOf(password, 127) : password;
	}

	/** Algorithm 2.B (revision 6) or plain SHA-256 (revision 5). */
	protected byte[] hash(byte[] password, byte[] salt, byte[] userKey) throws COSSecurityException {
		try {
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256"); //$NON-NLS-1$
			sha256.update(password);
			sha256.update(salt);
			sha256.update(userKey);
			byte[] k = sha256.digest();
			// Revision 5 ends with one SHA-256 of password, salt and userKey.
			if (revision == 5) {
				return k;
			}
			byte[] e = null;
			// At least 64 rounds, then it goes on until the last byte of e is at most round - 32;
			// e is only read from round 64 on, after the first round has set it.
			for (int round = 0; round < 64 || (e[e.length - 1] & 0xff) > round - 32; round++) {
				int len = password.length + k.length + userKey.length;
				// 64 copies make the input a multiple of 16 bytes whatever the password length,
				// which AES without padding needs.
				byte[] k1 = new byte[len * 64];
				for (int i = 0; i < 64; i++) {
					int pos = i * len;
					System.arraycopy(password, 0, k1, pos, password.length);
					System.arraycopy(k, 0, k1, pos + password.length, k.length);
					System.arraycopy(userKey, 0, k1, pos + password.length + k.length, userKey.length);
				}
				Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding"); //$NON-NLS-1$
				// AES-128 key from bytes 0..15 of K, IV from bytes 16..31.
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"), //$NON-NLS-1$
						new IvParameterSpec(k, 16, 16));
				e = cipher.doFinal(k1);
				int sum = 0;
				// The sum of the first 16 bytes mod 3 picks the next digest; for a sum of 300 that
				// is 0, so SHA-256.
				for (int i = 0; i < 16; i++) {
					sum += e[i] & 0xff;
				}
				String algorithm;
				switch (sum % 3) {
				case 0:
					algorithm = "SHA-256"; //$NON-NLS-1$
					break;
				case 1:
					algorithm = "SHA-384"; //$NON-NLS-1$
					break;
				default:
					algorithm = "SHA-512"; //$NON-NLS-1$
					break;
				}
				k = MessageDigest.getInstance(algorithm).digest(e);
			}
			// SHA-384 or SHA-512 leave 48 or 64 bytes in K; only the first 32 are used.
			return Arrays.copyOf(k, 32);
		} catch (GeneralSecurityException ex) {
			throw new COSSecurityException(ex);
		}
	}

	/**
	 * Zero IV and no padding: UE, OE and the file key are exactly 32 bytes, two blocks.
	 */
	protected static byte[] aesNoIv(boolean encrypt, byte[] key, byte[] data) throws COSSecurityException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding"); //$NON-NLS-1$
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), //$NON-NLS-1$
					new IvParameterSpec(new byte[16]));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new COSSecurityException(e);
		}
	}

	/**
	 * Perms is a single 16 byte block.
	 */
	protected static byte[] aesEcb(boolean encrypt, byte[] key, byte[] data) throws COSSecurityException {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding"); //$NON-NLS-1$
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES")); //$NON-NLS-1$
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new COSSecurityException(e);
		}
	}

	@Override
	protected byte[] basicAuthenticateUser(byte[] password) throws COSSecurityException {
		COSEncryption encryption = getEncryption();
		byte[] u = encryption.getU();
		byte[] ue = encryption.getUE();
		if (u == null || u.length < 48 || ue == null) {
			throw new COSSecurityException("encryption dictionary without U or UE"); //$NON-NLS-1$
		}
		byte[] pwd = truncate(password);
		// U holds a 32 byte hash, an 8 byte validation salt (32..39) and an 8 byte key salt
		// (40..47); the user hashes use no userKey.
		byte[] check = hash(pwd, Arrays.copyOfRange(u, 32, 40), new byte[0]);
		if (!equalsPrefix(check, u, 32)) {
			return null;
		}
		byte[] key = hash(pwd, Arrays.copyOfRange(u, 40, 48), new byte[0]);
		return aesNoIv(false, key, Arrays.copyOf(ue, 32));
	}

	@Override
	protected byte[] basicAuthenticateOwner(byte[] password) throws COSSecurityException {
		COSEncryption encryption = getEncryption();
		byte[] o = encryption.getO();
		byte[] oe = encryption.getOE();
		byte[] u = encryption.getU();
		if (o == null || o.length < 48 || oe == null || u == null || u.length < 48) {
			throw new COSSecurityException("encryption dictionary without O, OE or U"); //$NON-NLS-1$
		}
		byte[] pwd = truncate(password);
		// Both owner hashes also depend on the first 48 bytes of U.
		byte[] u48 = Arrays.copyOf(u, 48);
		byte[] check = hash(pwd, Arrays.copyOfRange(o, 32, 40), u48);
		if (!equalsPrefix(check, o, 32)) {
			return null;
		}
		byte[] key = hash(pwd, Arrays.copyOfRange(o, 40, 48), u48);
		return aesNoIv(false, key, Arrays.copyOf(oe, 32));
	}

	@Override
	protected void basicApply(COSEncryption encryption) throws COSSecurityException {
		byte[] fileKey = new byte[32];
		random.nextBytes(fileKey);
		byte[] user = truncate(getUserPassword());
		// Without an owner password the user password is used for O and OE as well.
		byte[] owner = truncate(getOwnerPassword() == null ? getUserPassword() : getOwnerPassword());
		// U and UE
		byte[] salts = new byte[16];
		random.nextBytes(salts);
		byte[] u = new byte[48];
		System.arraycopy(hash(user, Arrays.copyOfRange(salts, 0, 8), new byte[0]), 0, u, 0, 32);
		System.arraycopy(salts, 0, u, 32, 16);
		byte[] ue = aesNoIv(true, hash(user, Arrays.copyOfRange(salts, 8, 16), new byte[0]), fileKey);
		// O and OE
		random.nextBytes(salts);
		byte[] o = new byte[48];
		System.arraycopy(hash(owner, Arrays.copyOfRange(salts, 0, 8), u), 0, o, 0, 32);
		System.arraycopy(salts, 0, o, 32, 16);
		byte[] oe = aesNoIv(true, hash(owner, Arrays.copyOfRange(salts, 8, 16), u), fileKey);
		// Perms
		int p = basicGetPermissionFlags();
		byte[] perms = new byte[16];
		// /P little-endian; for example -4 gives FC FF FF FF.
		perms[0] = (byte) p;
		perms[1] = (byte) (p >> 8);
		perms[2] = (byte) (p >> 16);
		perms[3] = (byte) (p >> 24);
		// Bytes 4..7 are 0xFF, byte 8 is T or F for EncryptMetadata, 9..11 are "adb" and 12..15
		// random.
		perms[4] = perms[5] = perms[6] = perms[7] = (byte) 0xff;
		perms[8] = (byte) (isEncryptMetadata() ? 'T' : 'F');
		perms[9] = 'a';
		perms[10] = 'd';
		perms[11] = 'b';
		byte[] rnd = new byte[4];
		random.nextBytes(rnd);
		System.arraycopy(rnd, 0, perms, 12, 4);
		encryption.setU(u);
		encryption.setUE(ue);
		encryption.setO(o);
		encryption.setOE(oe);
		encryption.setPerms(aesEcb(true, fileKey, perms));
		// The newly drawn random file key replaces any earlier one.
		setCryptKey(fileKey);
	}
}
