package de.obvara.pdf.crypt;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The key algorithms of the standard security handler revisions 2 to 4
 * (MD5 and RC4 based, algorithms 2 to 7 of ISO 32000-1).
 */
abstract class StandardSecurityHandlerRC4Based extends StandardSecurityHandler {

	protected StandardSecurityHandlerRC4Based() {
	}

	protected boolean isRevision3OrLater() {
		return getRevision() >= 3;
	}

	/** Algorithm 2: the file key from the user password. */
	protected byte[] computeFileKey(byte[] password, byte[] o, int p, byte[] id) throws COSSecurityException {
		// n is /Length / 8, for example 16 for 128 bits.
		int n = getKeyLengthBytes();
		MessageDigest md5 = md5();
		md5.update(pad(password));
		md5.update(o);
		// /P is hashed as 4 bytes, low byte first.
		md5.update(new byte[] { (byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24) });
		md5.update(id == null ? new byte[0] : id);
		// Only revision 4 and later, and only when metadata stays unencrypted.
		if (getRevision() >= 4 && !isEncryptMetadata()) {
			md5.update(new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff });
		}
		byte[] digest = md5.digest();
		if (isRevision3OrLater()) {
			for (int i = 0; i < 50; i++) {
				md5.reset();
				// Each round hashes just the first n bytes of the previous digest.
				md5.update(digest, 0, n);
				digest = md5.digest();
			}
		}
		return Arrays.copyOf(digest, n);
	}

	/** Steps a to d of algorithm 3: the RC4 key from the owner password. */
	protected byte[] computeOwnerKey(byte[] ownerPassword) throws COSSecurityException {
		// Revision 2 always uses 5 bytes, whatever /Length says.
		int n = isRevision3OrLater() ? getKeyLengthBytes() : 5;
		MessageDigest md5 = md5();
		byte[] digest = md5.digest(pad(ownerPassword));
		if (isRevision3OrLater()) {
			for (int i = 0; i < 50; i++) {
				md5.reset();
				// the first n bytes, as for the file key (PDFBox and Acrobat)
				md5.update(digest, 0, n);
				digest = md5.digest();
			}
		}
		return Arrays.copyOf(digest, n);
	}

	protected static byte[] xorKey(byte[] key, int i) {
		byte[] result = new byte[key.length];
		for (int j = 0; j < key.length; j++) {
			result[j] = (byte) (key[j] ^ i);
		}
		return result;
	}

	/** Algorithm 3: the O value. */
	protected byte[] computeO(byte[] ownerPassword, byte[] userPassword) throws COSSecurityException {
		// An empty or null owner password is replaced by the user password.
		byte[] key = computeOwnerKey(ownerPassword == null || ownerPassword.length == 0 ? userPassword
				: ownerPassword);
		byte[] result = rc4(key, pad(userPassword));
		if (isRevision3OrLater()) {
			// Pass i uses the key XOR i, so the first pass, with the plain key, counts as pass 0.
			for (int i = 1; i <= 19; i++) {
				result = rc4(xorKey(key, i), result);
			}
		}
		return result;
	}

	/** Algorithms 4 and 5: the U value for a file key. */
	protected byte[] computeU(byte[] fileKey, byte[] id) throws COSSecurityException {
		if (!isRevision3OrLater()) {
			return rc4(fileKey, PAD);
		}
		MessageDigest md5 = md5();
		md5.update(PAD);
		md5.update(id == null ? new byte[0] : id);
		byte[] result = rc4(fileKey, md5.digest());
		for (int i = 1; i <= 19; i++) {
			result = rc4(xorKey(fileKey, i), result);
		}
		byte[] u = new byte[32];
		// Only the first 16 bytes carry the check, and PAD fills U to 32 bytes, so revision 3 and
		// later compare 16 bytes.
		System.arraycopy(result, 0, u, 0, 16);
		System.arraycopy(PAD, 0, u, 16, 16);
		return u;
	}

	@Override
	protected byte[] basicAuthenticateUser(byte[] password) throws COSSecurityException {
		COSEncryption encryption = getEncryption();
		byte[] o = encryption.getO();
		byte[] u = encryption.getU();
		if (o == null || u == null) {
			throw new COSSecurityException("encryption dictionary without O or U"); //$NON-NLS-1$
		}
		byte[] key = computeFileKey(password, o, encryption.getP(), getFileId());
		byte[] computed = computeU(key, getFileId());
		int length = isRevision3OrLater() ? 16 : 32;
		return equalsPrefix(computed, u, length) ? key : null;
	}

	/** Algorithm 7: recovers the user password from O and checks it. */
	@Override
	protected byte[] basicAuthenticateOwner(byte[] password) throws COSSecurityException {
		COSEncryption encryption = getEncryption();
		byte[] o = encryption.getO();
		if (o == null) {
			throw new COSSecurityException("encryption dictionary without O"); //$NON-NLS-1$
		}
		byte[] key = computeOwnerKey(password);
		// Only the first 32 bytes of O; the passes run in reverse, 19 down to 0, and xorKey(key,
		// 0) is the plain key.
		byte[] user = Arrays.copyOf(o, 32);
		if (isRevision3OrLater()) {
			for (int i = 19; i >= 0; i--) {
				user = rc4(xorKey(key, i), user);
			}
		} else {
			user = rc4(key, user);
		}
		// The recovered bytes are checked as user password, so the owner gets the same file key.
		return basicAuthenticateUser(user);
	}

	@Override
	protected void basicApply(COSEncryption encryption) throws COSSecurityException {
		byte[] user = getUserPassword();
		byte[] owner = getOwnerPassword();
		// O comes first because the file key hashes it.
		byte[] o = computeO(owner, user);
		encryption.setO(o);
		byte[] key = computeFileKey(user, o, basicGetPermissionFlags(), getFileId());
		encryption.setU(computeU(key, getFileId()));
		setCryptKey(key);
	}
}
