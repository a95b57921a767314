/*
 * Reads a single X.509 attribute certificate from a locator and exposes it through the key-store
 * interface, either as plain data or DES-decrypted with a password. Callers get a variant from
 * createATZ or createCRY, and can choose between them by testing the locator's extension with
 * isATZ or isCRY. The abstract base keeps the locator, a loaded flag and lazily built certificate
 * and key providers. load runs the subclass's basicLoad once, and the providers are then built
 * from the certificate that basicLoad stored. Both variants return a NullPrivateKeyProvider, so no
 * private keys are offered.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.NullPrivateKeyProvider;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * A KeyStore implementation offering a credentials mechanism that does not need
 * to reside inside the KeyStore itself.
 * <p>
 * Supports files with extension *.cry for DES encrypted attribute certificates
 * and *.atz for attribute certificates.
 * 
 */
public abstract class CommonKeyStore implements IKeyStore {
	/**
	 * Plain variant: the password passed to basicLoad is ignored and the locator's stream is
	 * parsed directly as an attribute certificate.
	 */
	private static class ATZKeyStore extends CommonKeyStore {
		private IX509AttributeCertificate certificate;

		public ATZKeyStore(final ILocator locator) {
			super(locator);
		}

		@Override
		protected void basicLoad(final Secret keystorePassword)
				throws IOException, KeyStoreException {
			// The try-with-resources closes the stream even when parsing fails; a
			// CertificateException is rethrown as KeyStoreException so callers only see the
			// checked exceptions declared by the interface.
			try (final InputStream is = getLocator().getInputStream()) {
				certificate = X509CertificateFactory.get()
						.createAttributeCertificate(is);
			} catch (final CertificateException e) {
				throw new KeyStoreException(e);
			}
		}

		@Override
		protected ICertificateProvider createCertificateProvider() {
			// Wraps the one certificate read by basicLoad in a one-element list; before load has
			// run, the field is still null.
			final CollectionCertificateProvider certificateProvider = new CollectionCertificateProvider(
					ListTools.with(new IX509AttributeCertificate[] { certificate }));
			return certificateProvider;
		}

		@Override
		protected IPrivateKeyProvider createKeyProvider() {
			return new NullPrivateKeyProvider();
		}
	}

	/**
	 * Encrypted variant: the whole locator content is decrypted with DES/CBC using a key derived
	 * from the password, then parsed as an attribute certificate.
	 */
	private static class CRYKeyStore extends CommonKeyStore {
		/**
		 * DES/CBC needs an initialization vector of exactly the 8-byte block size, and decryption
		 * must use the same one the data was encrypted with.
		 */
		private static final byte[] IV = new byte[] { (byte) 0xFF,
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

		private IX509AttributeCertificate certificate;

		public CRYKeyStore(final ILocator locator) {
			super(locator);
		}

		@Override
		protected void basicLoad(final Secret keystorePassword)
				throws IOException, KeyStoreException {
			// Fails early, since no key can be derived without a password.
			if (CryptoTools.isEmpty(keystorePassword)) {
				throw new KeyStoreException("password missing");
			}
			// Every failure during decryption or parsing, checked or runtime, becomes a
			// KeyStoreException, so a wrong password surfaces as whatever error decryption or
			// parsing raises, wrapped here.
			try {
				final byte[] decrypted = decrypt(getLocator(), keystorePassword);
				certificate = X509CertificateFactory.get()
						.createAttributeCertificate(decrypted);
			} catch (final GeneralSecurityException e) {
				throw new KeyStoreException(e);
			} catch (final Exception e) {
				throw new KeyStoreException(e);
			}
		}

		@Override
		protected ICertificateProvider createCertificateProvider() {
			final CollectionCertificateProvider certificateProvider = new CollectionCertificateProvider(
					ListTools.with(new IX509AttributeCertificate[] { certificate }));
			return certificateProvider;
		}

		@Override
		protected IPrivateKeyProvider createKeyProvider() {
			return new NullPrivateKeyProvider();
		}

		protected byte[] decrypt(final ILocator encrypted,
				final Secret keystorePassword) throws GeneralSecurityException,
				IOException {
			// Uses the first 8 characters of the password as DES
			// key, a shorter password padded with zero bytes. Strangely the
			// password is always converted by toUpperCase !!!
			//
			String password = CryptoTools.getString(keystorePassword);
			// Example: "secret12345" is cut to "secret12" and then becomes "SECRET12".
			if (password.length() > 8) {
				password = password.substring(0, 8);
			}
			password = password.toUpperCase();
			final ByteArrayLocator out = new ByteArrayLocator(new byte[1000],
					encrypted.getName());
			// Arrays.copyOf cuts or pads the encoded bytes to exactly 8, so "abc" gives A, B, C
			// and five zero bytes; getBytes uses the platform default charset, so a character that
			// encodes to several bytes takes up more than one of the 8.
			performDecrypt(encrypted, out, Arrays.copyOf(password.getBytes(), 8));
			return out.getBytes();
		}

		/**
		 * Unlike the base class, which returns null, this variant returns a credential, which
		 * makes supportsKeyStorePassword true and makes verifyKeyStorePassword actually attempt a
		 * load.
		 */
		@Override
		public ICredential getKeyStoreCredential() {
			return new Credential(CommonKeyStore.DEFAULT_KEYSTORE_PASSWORD_NAME,
					Msg.getString("CommonKeyStore.TelepasswordLabel"), false);
		}

		/**
		 * Perform the decryption action.
		 * 
		 */
		protected void performDecrypt(final ILocator in, final ILocator out,
				final byte[] key) throws GeneralSecurityException, IOException {
			// DESKeySpec takes the first 8 bytes of key as the DES key.
			final DESKeySpec dks = new DESKeySpec(key);
			final SecretKeyFactory skf = SecretKeyFactory
					.getInstance("DES"); //$NON-NLS-1$
			final SecretKey desKey = skf.generateSecret(dks);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The PKCS5 padding is stripped when the final block is processed.
            cipher.init(Cipher.DECRYPT_MODE, desKey, new IvParameterSpec(IV));
			InputStream is = null;
			OutputStream os = null;
			CipherOutputStream cos = null;
			try {
				is = in.getInputStream();
				os = out.getOutputStream();
				cos = new CipherOutputStream(os, cipher);
				// copy the file using DES-Decryption
				StreamTools.copy(is, cos);
			} finally {
				// Closing cos, not just os, runs the cipher's final step, which writes the last
				// unpadded block and then closes os; os is closed directly only if the cipher
				// stream was never created.
				StreamTools.close(is);
				StreamTools.close(cos);
				if (cos == null) {
					StreamTools.close(os);
				}
			}
		}

	}

	@SuppressWarnings({ "unused", "hiding" })
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static IKeyStore createATZ(final ILocator locator) {
		return new ATZKeyStore(locator);
	}

	public static IKeyStore createCRY(final ILocator locator) {
		return new CRYKeyStore(locator);
	}

	protected static final String DEFAULT_KEY_PASSWORD_LABEL = Msg
			.getString("CommonKeyStore.DefaultKeyPasswordLabel"); //$NON-NLS-1$

	protected static final String DEFAULT_KEY_PASSWORD_NAME = "key";

	protected static final String DEFAULT_KEYSTORE_PASSWORD_LABEL = Msg
			.getString("CommonKeyStore.DefaultKeystorePasswordLabel"); //$NON-NLS-1$

	protected static final String DEFAULT_KEYSTORE_PASSWORD_NAME = "keystore";

	/**
	 * Compares requestedType against each entry ignoring case, so "CRY" matches TYPES_CRY; a null
	 * type matches nothing.
	 */
	protected static boolean hasType(final String requestedType, final String[] types) {
		if (requestedType == null) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			final String type = types[i];
			if (type.equalsIgnoreCase(requestedType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The type is decided by the extension that LocatorTools returns, not by the content.
	 */
	public static boolean isATZ(final ILocator locator) {
		return isATZ(LocatorTools.getExtension(locator));
	}

	protected static boolean isATZ(final String type) {
		return hasType(type, TYPES_ATZ);
	}

	public static boolean isCRY(final ILocator locator) {
		return isCRY(LocatorTools.getExtension(locator));
	}

	protected static boolean isCRY(final String type) {
		return hasType(type, TYPES_CRY);
	}

	/**
	 * Public and not final, so the accepted extensions can be replaced at runtime; hasType reads
	 * the current array on every call.
	 */
	public static String[] TYPES_ATZ = { "atz" };

	public static String[] TYPES_CRY = { "cry" };

	private ILocator locator;

	private ICertificateProvider certificateProvider;

	private IPrivateKeyProvider keyProvider;

	/**
	 * Set only after basicLoad succeeds, so a failed load can be retried; close clears it.
	 */
	private boolean loaded;

	protected CommonKeyStore(final ILocator locator) {
		super();
		this.locator = locator;
	}

	protected abstract void basicLoad(Secret keystorePassword)
			throws IOException, KeyStoreException;

	/**
	 * Drops the cached certificate provider and the loaded flag so the next load reads the locator
	 * again; keyProvider stays cached.
	 */
	@Override
	public void close() {
		certificateProvider = null;
		loaded = false;
	}

	protected abstract ICertificateProvider createCertificateProvider();

	protected abstract IPrivateKeyProvider createKeyProvider();

	/**
	 * Built on first call and cached until close, so it reflects the certificate stored by the
	 * last load before that first call.
	 */
	@Override
	public ICertificateProvider getCertificateProvider() {
		if (certificateProvider == null) {
			certificateProvider = createCertificateProvider();
		}
		return certificateProvider;
	}

	@Override
	public ICredential getKeyCredential() {
		return null;
	}

	@Override
	public IPrivateKeyProvider getKeyProvider() {
		if (keyProvider == null) {
			keyProvider = createKeyProvider();
		}
		return keyProvider;
	}

	@Override
	public ICredential getKeyStoreCredential() {
		return null;
	}

	public ILocator getLocator() {
		return locator;
	}

	/**
	 * Loads with a null password, which suits only variants whose basicLoad ignores it, such as
	 * ATZ.
	 */
	@Override
	public void load() throws IOException, KeyStoreException {
		load(null);
	}

	@Override
	public void load(final Secret keystorePassword) throws IOException,
			KeyStoreException {
		// Once loaded, later calls return at once, even with a different password; call close
		// first to reload.
		if (loaded) {
			return;
		}
		basicLoad(keystorePassword);
		loaded = true;
	}

	/**
	 * Because the base getKeyCredential returns null, this is false unless a subclass overrides
	 * that method.
	 */
	@Override
	public final boolean needsKeyPassword() {
		return (getKeyCredential() != null)
				&& (!getKeyCredential().isOptional());
	}

	@Override
	public final boolean needsKeyStorePassword() {
		return (getKeyStoreCredential() != null)
				&& (!getKeyStoreCredential().isOptional());
	}

	@Override
	public final boolean supportsKeyPassword() {
		return getKeyCredential() != null;
	}

	@Override
	public final boolean supportsKeyStorePassword() {
		return getKeyStoreCredential() != null;
	}

	/**
	 * Each variant holds exactly one certificate.
	 */
	@Override
	public boolean supportsMultipleEntries() {
		return false;
	}

	/**
	 * Without a credential any password is accepted. Otherwise the check is a full basicLoad that
	 * bypasses the loaded flag, so on success the CRY variant's stored certificate is replaced
	 * while loaded stays unchanged.
	 */
	@Override
	public boolean verifyKeyStorePassword(final Secret keystorePassword) {
		if (getKeyStoreCredential() == null) {
			return true;
		}
		try {
			basicLoad(keystorePassword);
			return true;
		} catch (KeyStoreException | IOException e) {
			return false;
		}
	}

}
