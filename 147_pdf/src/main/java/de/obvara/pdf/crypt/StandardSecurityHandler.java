package de.obvara.pdf.crypt;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The password based standard security handler (/Filter /Standard). The
 * revision specific key algorithms are in the subclasses; this keeps the
 * passwords, permissions and the authenticated file key.
 */
public abstract class StandardSecurityHandler implements ISecurityHandler {

	/** The padding string of the password algorithms. */
	protected static final byte[] PAD = { (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E,
			(byte) 0x75, (byte) 0x8A, (byte) 0x41, (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF,
			(byte) 0xFA, (byte) 0x01, (byte) 0x08, (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0,
			(byte) 0x68, (byte) 0x3E, (byte) 0x80, (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64,
			(byte) 0x53, (byte) 0x69, (byte) 0x7A };

	/**
	 * The /Filter name; SystemSecurityHandler.setSecurityHandler writes it into the dictionary
	 * through getName.
	 */
	public static final String NAME = "Standard"; //$NON-NLS-1$

	/**
	 * The standard security handler fitting the revision of an existing
	 * encryption dictionary.
	 *
	 * @param revision /R
	 * @return the handler
	 * @throws COSSecurityException for an unknown revision
	 */
	public static StandardSecurityHandler createForRevision(int revision) throws COSSecurityException {
		// Revisions 5 and 6 share one class, and the revision passed on decides whether hash stops
		// after one SHA-256 or runs the iterated rounds.
		switch (revision) {
		case 2:
			return new StandardSecurityHandlerR2();
		case 3:
			return new StandardSecurityHandlerR3();
		case 4:
			return new StandardSecurityHandlerR4();
		case 5:
		case 6:
			return new StandardSecurityHandlerR6(revision);
		default:
			throw new COSSecurityException("unsupported standard security handler revision " + revision); //$NON-NLS-1$
		}
	}

	private ISystemSecurityHandler systemSecurityHandler;

	private byte[] ownerPassword;

	private byte[] userPassword;

	/**
	 * A new handler grants everything until a dictionary or basicSetPermissionFlags supplies /P.
	 */
	private int permissionFlags = PermissionFlags.ALL;

	private boolean encryptMetadata = true;

	/**
	 * Null until a password authenticates or apply runs; getCryptKey then calls initialize lazily.
	 */
	private byte[] cryptKey;

	private boolean ownerAuthenticated;

	protected StandardSecurityHandler() {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public ISystemSecurityHandler getSystemSecurityHandler() {
		return systemSecurityHandler;
	}

	@Override
	public void setSystemSecurityHandler(ISystemSecurityHandler handler) {
		this.systemSecurityHandler = handler;
		// An /R of 0 counts as no existing state, so the handler keeps its own /P and
		// EncryptMetadata defaults.
		if (handler != null && handler.getEncryption() != null && handler.getEncryption().getR() != 0) {
			// existing dictionary: take over its state
			permissionFlags = handler.getEncryption().getP();
			encryptMetadata = handler.getEncryption().isEncryptMetadata();
		}
	}

	protected COSEncryption getEncryption() {
		return systemSecurityHandler == null ? null : systemSecurityHandler.getEncryption();
	}

	protected byte[] getFileId() {
		if (systemSecurityHandler instanceof SystemSecurityHandler) {
			return ((SystemSecurityHandler) systemSecurityHandler).getFileId();
		}
		return new byte[0];
	}

	protected int getKeyLengthBytes() {
		// Without a system handler the key is 5 bytes (40 bits); otherwise /Length 128 gives 16
		// bytes.
		return systemSecurityHandler == null ? 5 : systemSecurityHandler.getLength() / 8;
	}

	/**
	 * The revision (/R) this handler implements.
	 *
	 * @return the revision
	 */
	public abstract int getRevision();

	public boolean isEncryptMetadata() {
		return encryptMetadata;
	}

	public void setEncryptMetadata(boolean encryptMetadata) {
		this.encryptMetadata = encryptMetadata;
	}

	public void setOwnerPassword(byte[] password) {
		this.ownerPassword = password;
	}

	public void setUserPassword(byte[] password) {
		this.userPassword = password;
	}

	protected byte[] getOwnerPassword() {
		return ownerPassword;
	}

	protected byte[] getUserPassword() {
		// Never null: a missing user password is tried as the empty password.
		return userPassword == null ? new byte[0] : userPassword;
	}

	/**
	 * The raw permission value (/P).
	 *
	 * @return the value
	 */
	public int basicGetPermissionFlags() {
		return permissionFlags;
	}

	public void basicSetPermissionFlags(int flags) {
		this.permissionFlags = flags;
	}

	/**
	 * The permissions of the current user: all after owner authentication,
	 * /P otherwise.
	 */
	@Override
	public PermissionFlags getPermissionFlags() {
		// After owner authentication /P is ignored entirely.
		if (ownerAuthenticated) {
			return new PermissionFlags(PermissionFlags.ALL);
		}
		return new PermissionFlags(permissionFlags);
	}

	public boolean isOwnerAuthenticated() {
		return ownerAuthenticated;
	}

	@Override
	public byte[] getCryptKey() throws COSSecurityException {
		// The first call authenticates with the configured passwords and may throw "password
		// incorrect".
		if (cryptKey == null) {
			initialize();
		}
		return cryptKey;
	}

	protected void setCryptKey(byte[] key) {
		this.cryptKey = key;
	}

	/**
	 * Authenticates with the user password set (empty by default); falls back
	 * to the owner password.
	 */
	@Override
	public void initialize() throws COSSecurityException {
		// User first: if the user password opens the file, ownerAuthenticated stays false even
		// when an owner password is set.
		if (authenticateUser(getUserPassword())) {
			return;
		}
		// A null owner password is not tried at all, not even as the empty one.
		if (ownerPassword != null && authenticateOwner(ownerPassword)) {
			return;
		}
		throw new COSSecurityException("password incorrect"); //$NON-NLS-1$
	}

	/**
	 * Checks password as user password; on success the file key is known.
	 *
	 * @param password the password
	 * @return true if it is the user password
	 * @throws COSSecurityException if the encryption dictionary is broken
	 */
	public boolean authenticateUser(byte[] password) throws COSSecurityException {
		byte[] key = basicAuthenticateUser(password == null ? new byte[0] : password);
		if (key == null) {
			return false;
		}
		// ownerAuthenticated is left as it was, so an earlier owner success keeps full
		// permissions.
		cryptKey = key;
		return true;
	}

	/**
	 * Checks password as owner password; on success the file key is known
	 * and all permissions are granted.
	 *
	 * @param password the password
	 * @return true if it is the owner password
	 * @throws COSSecurityException if the encryption dictionary is broken
	 */
	public boolean authenticateOwner(byte[] password) throws COSSecurityException {
		byte[] key = basicAuthenticateOwner(password == null ? new byte[0] : password);
		if (key == null) {
			return false;
		}
		cryptKey = key;
		ownerAuthenticated = true;
		return true;
	}

	/**
	 * The file key if password is the user password, else null.
	 */
	protected abstract byte[] basicAuthenticateUser(byte[] password) throws COSSecurityException;

	/**
	 * The file key if password is the owner password, else null.
	 */
	protected abstract byte[] basicAuthenticateOwner(byte[] password) throws COSSecurityException;

	/**
	 * Computes O, U (and more) from the passwords and writes them with /R,
	 * /P and /EncryptMetadata into the encryption dictionary; the new file
	 * key is used from now on.
	 */
	@Override
	public void apply() throws COSSecurityException {
		COSEncryption encryption = getEncryption();
		if (encryption == null) {
			throw new COSSecurityException("no encryption dictionary"); //$NON-NLS-1$
		}
		encryption.setR(getRevision());
		encryption.setP(permissionFlags);
		encryption.setEncryptMetadata(encryptMetadata);
		basicApply(encryption);
		// Whoever writes the new O and U counts as owner, so full permissions follow.
		ownerAuthenticated = true;
	}

	protected abstract void basicApply(COSEncryption encryption) throws COSSecurityException;

	/* ---------------- helpers ---------------- */

	protected static byte[] pad(byte[] password) {
		byte[] result = new byte[32];
		// Longer passwords are cut to 32 bytes and shorter ones are filled from PAD; a 5 byte
		// password takes PAD[0..26] after it.
		int n = Math.min(password == null ? 0 : password.length, 32);
		if (n > 0) {
			System.arraycopy(password, 0, result, 0, n);
		}
		System.arraycopy(PAD, 0, result, n, 32 - n);
		return result;
	}

	protected static MessageDigest md5() throws COSSecurityException {
		try {
			return MessageDigest.getInstance("MD5"); //$NON-NLS-1$
		} catch (GeneralSecurityException e) {
			throw new COSSecurityException(e);
		}
	}

	protected static byte[] rc4(byte[] key, byte[] data) throws COSSecurityException {
		try {
			return SystemSecurityHandler.rc4(key, data);
		} catch (GeneralSecurityException e) {
			throw new COSSecurityException(e);
		}
	}

	/**
	 * A null or short array gives false, so a truncated O or U fails the check instead of
	 * throwing.
	 */
	protected static boolean equalsPrefix(byte[] a, byte[] b, int length) {
		if (a == null || b == null || a.length < length || b.length < length) {
			return false;
		}
		return Arrays.equals(Arrays.copyOf(a, length), Arrays.copyOf(b, length));
	}
}
