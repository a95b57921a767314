/*
 * Builds, per file format, a java.security.KeyStore for JKS, PEM, PKCS12, PKCS#7 or X509 files and
 * exposes its entries through KeyStoreCertificateProvider. A static initializer probes once, at
 * class load, which key store types the runtime offers, and each create factory returns null for a
 * type the probe did not find. Each private subclass supplies basicCreate for an empty store and
 * load for reading from the locator. basicLoad or create stores the result, and getKeyStore
 * requires it to be set. createCertificateProvider and createKeyProvider call getKeyStore, so they
 * throw IllegalStateException until basicLoad or create has run, and again after close. Static
 * helpers match a locator's type against the extension lists, and guessDEREncodedType looks inside
 * DER content.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

public abstract class KeyStoreFacade extends CommonKeyStore {

	/**
	 * "der" appears in both TYPES_X509 and TYPES_PKCS12, so a "der" type makes both isX509 and
	 * isPKCS12 true; guessDEREncodedType can tell the two apart from the content.
	 */
	public static String TYPE_DER = "der";

	public static String[] TYPES_X509 = new String[] { "cer", TYPE_DER, "crt" };

	public static String[] TYPES_PEM = new String[] { "pem" };

	public static String[] TYPES_PKCS12 = new String[] { "p12", "pfx", TYPE_DER };

	public static String[] TYPES_PKCS7 = new String[] { "p7b", "p7c", "cms" };

	public static String[] TYPES_JKS = new String[] { "jks", "keystore" };

	private static final String JKS = "JKS";

	private static final String X509 = "X509";

	private static final String PEM = "PEM";

	private static final String PKCS12 = "PKCS12";

	private static final String PKCS7 = "PKCS#7";

	/**
	 * Support flags, false by default and set to true by checkKeyStoreImplementations only when
	 * the matching KeyStore.getInstance call succeeds.
	 */
	private static boolean jks;

	private static boolean pkcs12;

	private static boolean pkcs7;

	private static boolean x509;

	private static boolean pem;

	static {
		checkKeyStoreImplementations();
	}

	/**
	 * Each type is probed on its own, and a failure silently leaves its flag false. PKCS12 is
	 * asked only of the "BC" provider, so if that provider is not registered pkcs12 stays false
	 * even when another PKCS12 implementation exists. The other types are asked of any installed
	 * provider.
	 */
	private static void checkKeyStoreImplementations() {
		try {
			KeyStore.getInstance("JKS"); //$NON-NLS-1$
			jks = true;
		} catch (KeyStoreException kse) {
		}
		try {
			KeyStore.getInstance("PKCS12", "BC"); //$NON-NLS-1$ //$NON-NLS-2$
			pkcs12 = true;
		} catch (NoSuchProviderException | KeyStoreException nspe) {
		}
		try {
			KeyStore.getInstance("PKCS#7"); //$NON-NLS-1$
			pkcs7 = true;
		} catch (KeyStoreException kse) {
		}
		try {
			KeyStore.getInstance("X509"); //$NON-NLS-1$
			x509 = true;
		} catch (KeyStoreException kse) {
		}
		try {
			KeyStore.getInstance("PEM"); //$NON-NLS-1$
			pem = true;
		} catch (KeyStoreException kse) {
		}
	}

	/**
	 * Returns null when the runtime lacks the type, so callers of every create factory must check
	 * for null.
	 */
	public static KeyStoreFacade createJKS(ILocator locator) {
		if (supportsJKS()) {
			return new JKSKeyStoreFacade(locator);
		}
		return null;
	}

	public static KeyStoreFacade createPEM(ILocator locator) {
		if (supportsPEM()) {
			return new PEMKeyStoreFacade(locator);
		}
		return null;
	}

	public static KeyStoreFacade createPKCS12(ILocator locator) {
		if (supportsPKCS12()) {
			return new PKCS12KeyStoreFacade(locator);
		}
		return null;
	}

	public static KeyStoreFacade createPKCS7(ILocator locator) {
		if (supportsPKCS7()) {
			return new PKCS7KeyStoreFacade(locator);
		}
		return null;
	}

	/**
	 * Returns the exception rather than throwing it, so callers write "throw
	 * createPolicyException(e)". The message is the same whatever the cause, and the original
	 * exception is kept as the cause.
	 */
	protected static IOException createPolicyException(Exception e) throws IOException {
		return new IOException(
				"Load error. Please ensure that Java(TM) Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files are installed.", //$NON-NLS-1$
				e);
	}

	public static KeyStoreFacade createX509(ILocator locator) {
		if (supportsX509()) {
			return new X509KeyStoreFacade(locator);
		}
		return null;
	}

	/**
	 * load(null, null) initializes an empty store in memory; without it most KeyStore operations
	 * throw KeyStoreException.
	 */
	public static KeyStore emptyJKSKeyStore() {
		if (!supportsJKS()) {
			return null;
		}
		KeyStore keyStore = null;
		try {
			keyStore = KeyStore.getInstance("JKS"); //$NON-NLS-1$
			keyStore.load(null, null);
		} catch (Exception e) {
		}
		return keyStore;
	}

	/**
	 * Guess the type of a certificate file.
	 * <p>
	 * Basically we assume all DER encoded files to have a certificate or a sequence
	 * of certificates for the wrapping of p12 structures. So we identify the first
	 * one item in the sequence and decide on its structure: Sequence -&gt; certs,
	 * Integer -&gt; p12.
	 *
	 * @param locator
	 * @return The guessed file type.
	 */
	protected static String guessDEREncodedType(ILocator locator) {
		// Only the first ASN.1 object is read. It must be a SEQUENCE with at least two elements.
		// An INTEGER first element, as in a PKCS#12 structure starting with its version, gives
		// "p12". A SEQUENCE first element, as in a certificate starting with its to-be-signed
		// part, gives "cer". Any other shape, or a read error, gives null. The stream is closed on
		// every path.
		ASN1InputStream inputStream = null;
		try {
			inputStream = new ASN1InputStream(locator.getInputStream());
			if (inputStream.readObject() instanceof ASN1Sequence seq && seq.size() > 1) {
				ASN1Encodable encodable = seq.getObjectAt(0);
				if (encodable instanceof ASN1Integer) {
					// p12 file
					return "p12"; //$NON-NLS-1$
				} else {
					if (encodable instanceof ASN1Sequence) {
						// der/cer/crt/x509 file
						return "cer"; //$NON-NLS-1$
					}
				}
			}
		} catch (IOException e) {
			return null;
		} finally {
			StreamTools.close(inputStream);
		}
		return null;
	}

	/**
	 * Check, whether locator specifies a certificate source.
	 *
	 * @param locator
	 *            The locator to check.
	 * @return @see #isX509(String)
	 */
	public static boolean isCER(ILocator locator) {
		// Matches against TYPES_X509, so "cer", "der" and "crt" all count as a certificate source.
		return isX509(locator.getType());
	}

	/**
	 * Check, whether locator specifies a keystore certificate source.
	 *
	 * @param locator
	 *            The locator to check.
	 * @return @see #isJKS(String)
	 */
	public static boolean isJKS(ILocator locator) {
		return isJKS(locator.getType());
	}

	/**
	 * Check, whether type specifies a keystore certificate source.
	 *
	 * @param type
	 *            The type to check.
	 */
	protected static boolean isJKS(String type) {
		return hasType(type, TYPES_JKS);
	}

	/**
	 * Check, whether locator specifies a keystore certificate source.
	 *
	 * @param locator
	 *            The locator to check.
	 * @return @see #isPEM(String)
	 */
	public static boolean isPEM(ILocator locator) {
		return isPEM(locator.getType());
	}

	/**
	 * Check, whether type specifies a keystore certificate source.
	 *
	 * @param type
	 *            The type to check.
	 */
	protected static boolean isPEM(String type) {
		return hasType(type, TYPES_PEM);
	}

	/**
	 * Check, whether locator specifies a keystore certificate source.
	 *
	 * @param locator
	 *            The locator to check.
	 * @return @see #isPKCS12(String)
	 */
	public static boolean isPKCS12(ILocator locator) {
		return isPKCS12(locator.getType());
	}

	/**
	 * Check, whether type specifies a keystore certificate source.
	 *
	 * @param type
	 *            The type to check.
	 */
	protected static boolean isPKCS12(String type) {
		return hasType(type, TYPES_PKCS12);
	}

	/**
	 * Check, whether locator specifies a PKCS7 file.
	 *
	 * @param locator
	 *            The locator to check.
	 * @return @see #isPKCS7(String)
	 */
	public static boolean isPKCS7(ILocator locator) {
		return isPKCS7(locator.getType());
	}

	/**
	 * Check, whether type specifies a PKCS7 file.
	 *
	 * @param type
	 *            The type to check.
	 */
	public static boolean isPKCS7(String type) {
		return hasType(type, TYPES_PKCS7);
	}

	/**
	 * Check, whether type specifies a X509 certificate source.
	 *
	 * @param type
	 *            The type to check.
	 */
	protected static boolean isX509(String type) {
		return hasType(type, TYPES_X509);
	}

	private static boolean supportsJKS() {
		return jks;
	}

	private static boolean supportsPEM() {
		return pem;
	}

	private static boolean supportsPKCS12() {
		return pkcs12;
	}

	private static boolean supportsPKCS7() {
		return pkcs7;
	}

	private static boolean supportsX509() {
		return x509;
	}

	/**
	 * Null until basicLoad or create runs, and reset to null by close.
	 */
	private KeyStore keyStore;

	protected KeyStoreFacade(ILocator locator) {
		super(locator);
	}

	protected abstract KeyStore basicCreate() throws IOException, KeyStoreException;

	@Override
	protected void basicLoad(Secret password) throws IOException, KeyStoreException {
		// Each call reads the locator again and replaces any store held before.
		this.keyStore = load(getLocator(), password);
	}

	@Override
	public void close() {
		super.close();
		// After close, getKeyStore throws until the store is loaded or created again.
		this.keyStore = null;
	}

	public void create() throws IOException, KeyStoreException {
		// Does nothing when a store is already present, so calling it after a load keeps the
		// loaded entries.
		if (this.keyStore != null) {
			return;
		}
		this.keyStore = basicCreate();
	}

	@Override
	protected ICertificateProvider createCertificateProvider() {
		// This provider and the one from createKeyProvider are separate instances over the same
		// store, so each keeps its own alias cache, and a certificate points back to the provider
		// that wrapped it.
		return new KeyStoreCertificateProvider(getKeyStore());
	}

	@Override
	protected IPrivateKeyProvider createKeyProvider() {
		return new KeyStoreCertificateProvider(getKeyStore());
	}

	/**
	 * Try to get a certificate based on its alias.
	 *
	 * @param alias
	 * @return Return the certificate based on its alias.
	 * @throws KeyStoreException
	 */
	public IX509Certificate getCertificate(String alias) throws KeyStoreException {
		if (alias == null) {
			return null;
		}
		return getCertificateProvider().getCertificate(alias);
	}

	public Iterator<IX509Certificate> getCertificateEntities() {
		return getCertificateProvider().lookupCertificates(AllCertificateFilter.UNIQUE);
	}

	@Override
	public KeyStoreCertificateProvider getCertificateProvider() {
		return (KeyStoreCertificateProvider) super.getCertificateProvider();
	}

	public IX509PublicKeyCertificate getKey(String alias) throws KeyStoreException {
		if (alias == null) {
			return null;
		}
		// The certificate is returned only when the provider reports a private key for it. That
		// check also needs the certificate to implement IAttributeSupport.
		IX509Certificate crt = getCertificateProvider().getCertificate(alias);
		if (crt instanceof IX509PublicKeyCertificate
				&& (getCertificateProvider()).hasPrivateKey((IX509PublicKeyCertificate) crt)) {
			return (IX509PublicKeyCertificate) crt;
		}
		return null;
	}

	public Iterator<IX509Certificate> getKeyEntities() {
		// The anonymous filter is not an IX509CertificateSelector, so every alias passes the
		// per-alias check; only the accept below, applied to each wrapped certificate, keeps
		// entries with a private key.
		return getKeyProvider().lookupCertificates(new IX509CertificateFilter() {

			@Override
			public boolean accept(IX509Certificate certificate) {
				if (certificate instanceof IX509PublicKeyCertificate) {
					return (getKeyProvider())
							.hasPrivateKey((IX509PublicKeyCertificate) certificate);
				}
				return false;
			}

			@Override
			public boolean isX509NonRepudiation() {
				return false;
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public KeyStoreCertificateProvider getKeyProvider() {
		// The cast holds because createKeyProvider returns a KeyStoreCertificateProvider.
		return (KeyStoreCertificateProvider) super.getKeyProvider();
	}

	public KeyStore getKeyStore() {
		if (this.keyStore == null) {
			throw new IllegalStateException("load first"); //$NON-NLS-1$
		}
		return this.keyStore;
	}

	protected abstract KeyStore load(ILocator locator, Secret password) throws IOException, KeyStoreException;

	private static class JKSKeyStoreFacade extends KeyStoreFacade {

		public JKSKeyStoreFacade(ILocator locator) {
			super(locator);
		}

		@Override
		protected KeyStore basicCreate() throws IOException, KeyStoreException {
			KeyStore keyStore = KeyStore.getInstance("JKS"); //$NON-NLS-1$
			try {
				keyStore.load(null, null);
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			}
			return keyStore;
		}

		@Override
		public ICredential getKeyCredential() {
			return new Credential("key", DEFAULT_KEY_PASSWORD_LABEL, false); //$NON-NLS-1$
		}

		@Override
		public ICredential getKeyStoreCredential() {
			return new Credential("keystore", DEFAULT_KEYSTORE_PASSWORD_LABEL, true); //$NON-NLS-1$
		}

		@Override
		protected KeyStore load(ILocator locator, Secret password) throws IOException, KeyStoreException {
			InputStream input = null;
			try {
				input = locator.getInputStream();
				KeyStore keyStore = KeyStore.getInstance("JKS"); //$NON-NLS-1$
				// The store password, when given, is passed so the file's integrity is checked;
				// without one the file is read unchecked.
				keyStore.load(input, password == null || password.isEmpty() ? null : CryptoTools.getChars(password));
				return keyStore;
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (GeneralSecurityException e) {
				// CertificateException is caught first, so this branch covers the remaining
				// security errors, such as NoSuchAlgorithmException.
				throw new KeyStoreException(e);
			} catch (IOException e) {
				// KeyStore.load reports a wrong store password as an IOException, so a bad
				// password also ends up in the policy-file message, with the original as its
				// cause.
				throw createPolicyException(e);
			} finally {
				StreamTools.close(input);
			}
		}

		@Override
		public boolean supportsMultipleEntries() {
			return true;
		}

	}

	private static class PEMKeyStoreFacade extends KeyStoreFacade {

		public PEMKeyStoreFacade(ILocator locator) {
			super(locator);
		}

		@Override
		protected KeyStore basicCreate() throws IOException, KeyStoreException {
			KeyStore keyStore = KeyStore.getInstance("PEM"); //$NON-NLS-1$
			try {
				keyStore.load(null, null);
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			}
			return keyStore;
		}

		@Override
		public ICredential getKeyCredential() {
			return new Credential("key", DEFAULT_KEY_PASSWORD_LABEL, false); //$NON-NLS-1$
		}

		@Override
		protected KeyStore load(ILocator locator, Secret password) throws IOException, KeyStoreException {
			InputStream input = null;
			try {
				input = locator.getInputStream();
				KeyStore keyStore = KeyStore.getInstance("PEM"); //$NON-NLS-1$
				// The password is ignored for PEM; the store is always loaded with null.
				keyStore.load(input, null);
				return keyStore;
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			} catch (IOException e) {
				throw createPolicyException(e);
			} finally {
				StreamTools.close(input);
			}
		}

	}

	private static class PKCS12KeyStoreFacade extends KeyStoreFacade {

		public PKCS12KeyStoreFacade(ILocator locator) {
			super(locator);
		}

		@Override
		protected KeyStore basicCreate() throws IOException, KeyStoreException {
			try {
				KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC"); //$NON-NLS-1$ //$NON-NLS-2$
				keyStore.load(null, null);
				return keyStore;
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchProviderException e) {
				throw new KeyStoreException(e);
			}
		}

		@Override
		public ICredential getKeyStoreCredential() {
			return new Credential("keystore", DEFAULT_KEYSTORE_PASSWORD_LABEL, false); //$NON-NLS-1$
		}

		@Override
		protected KeyStore load(ILocator locator, Secret password) throws IOException, KeyStoreException {
			// A store password is required here: an empty Secret is rejected before the stream is
			// opened, and a null password throws NullPointerException at this call.
			if (password.isEmpty()) {
				throw new KeyStoreException("password missing"); //$NON-NLS-1$
			}
			InputStream input = null;
			try {
				input = locator.getInputStream();
				// Uses the "BC" provider, the same one checkKeyStoreImplementations probed, so it
				// only runs when that probe succeeded.
				KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC"); //$NON-NLS-1$ //$NON-NLS-2$
				keyStore.load(input, CryptoTools.getChars(password));
				return keyStore;
			} catch (GeneralSecurityException e) {
				throw new KeyStoreException(e);
			} catch (IOException e) {
				throw createPolicyException(e);
			} finally {
				StreamTools.close(input);
			}
		}

	}

	private static class PKCS7KeyStoreFacade extends KeyStoreFacade {

		public PKCS7KeyStoreFacade(ILocator locator) {
			super(locator);
		}

		@Override
		protected KeyStore basicCreate() throws IOException, KeyStoreException {
			KeyStore keyStore = KeyStore.getInstance("PKCS#7"); //$NON-NLS-1$
			try {
				keyStore.load(null, null);
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			}
			return keyStore;
		}

		@Override
		protected KeyStore load(ILocator locator, Secret password) throws IOException, KeyStoreException {
			InputStream input = null;
			try {
				input = locator.getInputStream();
				KeyStore keyStore = KeyStore.getInstance("PKCS#7"); //$NON-NLS-1$
				// PKCS#7 content is loaded without a password, whatever the caller passes.
				keyStore.load(input, null);
				return keyStore;
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			} catch (IOException e) {
				throw createPolicyException(e);
			} finally {
				StreamTools.close(input);
			}
		}

	}

	private static class X509KeyStoreFacade extends KeyStoreFacade {

		public X509KeyStoreFacade(ILocator locator) {
			super(locator);
		}

		@Override
		protected KeyStore basicCreate() throws IOException, KeyStoreException {
			KeyStore keyStore = KeyStore.getInstance("X509"); //$NON-NLS-1$
			try {
				keyStore.load(null, null);
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			}
			return keyStore;
		}

		@Override
		protected KeyStore load(ILocator locator, Secret password) throws IOException, KeyStoreException {
			InputStream input = null;
			try {
				input = locator.getInputStream();
				KeyStore keyStore = KeyStore.getInstance("X509"); //$NON-NLS-1$
				// X509 files are loaded without a password, so the password argument has no
				// effect.
				keyStore.load(input, null);
				return keyStore;
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			} catch (IOException e) {
				throw createPolicyException(e);
			} finally {
				StreamTools.close(input);
			}
		}
	}
}
