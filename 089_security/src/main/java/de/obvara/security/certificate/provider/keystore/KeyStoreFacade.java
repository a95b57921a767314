/*
 * Wraps a java.security.KeyStore read through an ILocator. Each private subclass handles one store
 * format (JKS, PEM, PKCS12, PKCS#7, X.509) and supplies how an empty store is built and how stored
 * content is loaded. A static initializer probes once, at class load, which formats the installed
 * providers offer, and the public create factories check those flags before building a subclass.
 * The held KeyStore is set by basicLoad through the subclass load, or by create as an empty store;
 * getKeyStore and the providers built on it fail until then, and close clears it.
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
import de.obvara.tools.exception.InvalidRequestException;
import de.obvara.tools.format.Format;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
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

/**
 * Common basic functionality for {@link KeyStore} implementations.
 */
public abstract class KeyStoreFacade extends CommonKeyStore {

	/**
	 * JKS store from the default provider; the password is used when loading, and the keystore
	 * credential passes true as its third argument where PKCS12 passes false.
	 */
	private static class JKSKeyStoreFacade extends KeyStoreFacade {

		public JKSKeyStoreFacade(ILocator locator) {
			super(locator);
		}

		@Override
		protected KeyStore basicCreate() throws IOException, KeyStoreException {
			// Loading with a null stream and a null password initializes an empty store; a
			// KeyStore that was never loaded rejects entry operations with a KeyStoreException.
			KeyStore keyStore = KeyStore.getInstance(JKS);
			try {
				keyStore.load(null, null);
				return keyStore;
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			}
		}

		@Override
		public ICredential getKeyCredential() {
			// Key and keystore credentials combine a fixed name with a password label constant.
			return new Credential("key", DEFAULT_KEY_PASSWORD_LABEL, false);
		}

		@Override
		public ICredential getKeyStoreCredential() {
			return new Credential("keystore", DEFAULT_KEYSTORE_PASSWORD_LABEL,
					true);
		}

		@Override
		protected KeyStore load(ILocator locator, Secret keystorePassword)
				throws IOException, KeyStoreException {
			InputStream stream = null;
			try {
				// The stream is opened before the type lookup, so the finally block closes it even
				// when getInstance fails.
				stream = locator.getInputStream();
				KeyStore keyStore = KeyStore.getInstance(JKS);
				// The keystore password is passed through when present, so the store's integrity
				// is checked; without a password null is passed.
				char[] password = (keystorePassword == null || keystorePassword
						.isEmpty()) ? null : CryptoTools.getChars(keystorePassword);
				keyStore.load(stream, password);
				return keyStore;
			} catch (GeneralSecurityException e) {
				throw new KeyStoreException(e);
			} catch (IOException e) {
				// KeyStore.load reports a wrong password or unreadable content as an IOException;
				// every such error is rethrown with the policy-file hint from
				// createPolicyException.
				throw createPolicyException(e);
			} finally {
				// Runs on success and on failure, so the locator stream is released on every path.
				StreamTools.close(stream);
			}
		}

		@Override
		public boolean supportsMultipleEntries() {
			// Only this subclass overrides supportsMultipleEntries in this file; the other formats
			// keep the base answer.
			return true;
		}
	}

	/**
	 * PEM store from whichever provider registers the PEM type; the password is never used.
	 */
	private static class PEMKeyStoreFacade extends KeyStoreFacade {

		public PEMKeyStoreFacade(ILocator locator) {
			super(locator);
		}

		@Override
		protected KeyStore basicCreate() throws IOException, KeyStoreException {
			KeyStore keyStore = KeyStore.getInstance(PEM);
			try {
				keyStore.load(null, null);
				return keyStore;
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			}
		}

		@Override
		public ICredential getKeyCredential() {
			return new Credential("key", DEFAULT_KEY_PASSWORD_LABEL, false);
		}

		@Override
		protected KeyStore load(ILocator locator, Secret keystorePassword)
				throws IOException, KeyStoreException {
			InputStream stream = null;
			try {
				stream = locator.getInputStream();
				KeyStore keyStore = KeyStore.getInstance(PEM);
				// The keystorePassword argument is ignored and null is passed, so PEM content is
				// read without integrity checking.
				keyStore.load(stream, null);
				return keyStore;
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			} catch (IOException e) {
				throw createPolicyException(e);
			} finally {
				StreamTools.close(stream);
			}
		}
	}

	/**
	 * PKCS12 is always requested from the provider named BC, which is also what
	 * checkKeyStoreImplementations probes for.
	 */
	private static class PKCS12KeyStoreFacade extends KeyStoreFacade {

		public PKCS12KeyStoreFacade(ILocator locator) {
			super(locator);
		}

		@Override
		protected KeyStore basicCreate() throws IOException, KeyStoreException {
			try {
				KeyStore keyStore = KeyStore.getInstance(PKCS12, "BC");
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
			// Differs from JKS only in the third Credential argument, false instead of true.
			return new Credential("keystore", DEFAULT_KEYSTORE_PASSWORD_LABEL,
					false);
		}

		@Override
		protected KeyStore load(ILocator locator, Secret keystorePassword)
				throws IOException, KeyStoreException {
			// The password must be non-null here; an empty one is refused before the stream is
			// even opened.
			if (keystorePassword.isEmpty()) {
				throw new KeyStoreException("password missing");
			}
			InputStream stream = null;
			try {
				stream = locator.getInputStream();
				KeyStore keyStore = KeyStore.getInstance(PKCS12, "BC");
				// As for JKS, the password is passed through to KeyStore.load.
				keyStore.load(stream, CryptoTools.getChars(keystorePassword));
				return keyStore;
			} catch (GeneralSecurityException e) {
				throw new KeyStoreException(e);
			} catch (IOException e) {
				throw createPolicyException(e);
			} finally {
				StreamTools.close(stream);
			}
		}
	}

	/**
	 * PKCS#7 store; like PEM and X.509 it loads without a password and keeps the inherited
	 * credentials.
	 */
	private static class PKCS7KeyStoreFacade extends KeyStoreFacade {

		public PKCS7KeyStoreFacade(ILocator locator) {
			super(locator);
		}

		@Override
		protected KeyStore basicCreate() throws IOException, KeyStoreException {
			KeyStore keyStore = KeyStore.getInstance(PKCS7);
			try {
				keyStore.load(null, null);
				return keyStore;
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			}
		}

		@Override
		protected KeyStore load(ILocator locator, Secret keystorePassword)
				throws IOException, KeyStoreException {
			InputStream stream = null;
			try {
				stream = locator.getInputStream();
				KeyStore keyStore = KeyStore.getInstance(PKCS7);
				// Null password: PKCS#7 content is loaded as it is.
				keyStore.load(stream, null);
				return keyStore;
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			} catch (IOException e) {
				throw createPolicyException(e);
			} finally {
				StreamTools.close(stream);
			}
		}
	}

	/**
	 * X.509 store from whichever provider registers the X509 type; the password is ignored on
	 * load.
	 */
	private static class X509KeyStoreFacade extends KeyStoreFacade {

		public X509KeyStoreFacade(ILocator locator) {
			super(locator);
		}

		@Override
		protected KeyStore basicCreate() throws IOException, KeyStoreException {
			KeyStore keyStore = KeyStore.getInstance(X509);
			try {
				keyStore.load(null, null);
				return keyStore;
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			}
		}

		@Override
		protected KeyStore load(ILocator locator, Secret keystorePassword)
				throws IOException, KeyStoreException {
			InputStream stream = null;
			try {
				stream = locator.getInputStream();
				KeyStore keyStore = KeyStore.getInstance(X509);
				keyStore.load(stream, null);
				return keyStore;
			} catch (CertificateException e) {
				throw new KeyStoreException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			} catch (IOException e) {
				throw createPolicyException(e);
			} finally {
				StreamTools.close(stream);
			}
		}
	}

	/**
	 * The der extension appears in both the X.509 and the PKCS12 tables, so a .der locator matches
	 * both; guessDEREncodedType can tell them apart by content.
	 */
	public static String TYPE_DER = "der";

	public static String[] TYPES_X509 = { "cer", TYPE_DER, "crt" };
	public static String[] TYPES_PEM = { "pem" };
	public static String[] TYPES_PKCS12 = { "p12", "pfx", TYPE_DER };
	public static String[] TYPES_PKCS7 = { "p7b", "p7c", "cms" };
	public static String[] TYPES_JKS = { "jks", "keystore" };

	/**
	 * Type names passed to KeyStore.getInstance, both in the probes and in the subclasses.
	 */
	private static final String JKS = "JKS"; //$NON-NLS-1$
	private static final String X509 = "X509"; //$NON-NLS-1$
	private static final String PEM = "PEM"; //$NON-NLS-1$
	private static final String PKCS12 = "PKCS12"; //$NON-NLS-1$
	private static final String PKCS7 = "PKCS#7"; //$NON-NLS-1$

	static {
		// Static initializers run in source order, so this runs before the flag declarations
		// below; those declarations have no initializers, so the values set here stay.
		checkKeyStoreImplementations();
	}

	/**
	 * Support flags that stay false unless the matching probe succeeded.
	 */
	private static boolean jks;
	private static boolean pkcs12;
	private static boolean pkcs7;
	private static boolean x509;
	private static boolean pem;

	/**
	 * Each probe only asks for an instance and loads nothing: success sets the flag, and any
	 * failure is swallowed and leaves it false.
	 */
	private static void checkKeyStoreImplementations() {
		try {
			KeyStore.getInstance(JKS);
			jks = true;
		} catch (KeyStoreException e) {
		}
		try {
			// Throws NoSuchProviderException when no provider named BC is registered, which counts
			// as no PKCS12 support.
			KeyStore.getInstance(PKCS12, "BC");
			pkcs12 = true;
		} catch (NoSuchProviderException | KeyStoreException e) {
		}
		try {
			KeyStore.getInstance(PKCS7);
			pkcs7 = true;
		} catch (KeyStoreException e) {
		}
		try {
			KeyStore.getInstance(X509);
			x509 = true;
		} catch (KeyStoreException e) {
		}
		try {
			KeyStore.getInstance(PEM);
			pem = true;
		} catch (KeyStoreException e) {
		}
	}

	/**
	 * Each create factory returns null for a null locator and throws IOException naming the
	 * locator when the format is unsupported; none of them reads the content.
	 */
	public static KeyStoreFacade createJKS(ILocator locator) throws IOException {
		if (locator == null) {
			return null;
		}
		if (supportsJKS()) {
			return new JKSKeyStoreFacade(locator);
		}
		throw new IOException(Format.simple(
				"No provider supports JKS keystores like {}", locator));
	}

	public static KeyStoreFacade createPEM(ILocator locator) throws IOException {
		if (locator == null) {
			return null;
		}
		if (supportsPEM()) {
			return new PEMKeyStoreFacade(locator);
		}
		throw new IOException(Format.simple(
				"No provider supports PEM keystores like {}", locator));
	}

	public static KeyStoreFacade createPKCS12(ILocator locator)
			throws IOException {
		if (locator == null) {
			return null;
		}
		if (supportsPKCS12()) {
			return new PKCS12KeyStoreFacade(locator);
		}
		throw new IOException(Format.simple(
				"No provider supports PKCS12 keystores like {}", locator));
	}

	public static KeyStoreFacade createPKCS7(ILocator locator)
			throws IOException {
		if (locator == null) {
			return null;
		}
		if (supportsPKCS7()) {
			return new PKCS7KeyStoreFacade(locator);
		}
		throw new IOException(Format.simple(
				"No provider supports PKCS7 keystores like {}", locator));
	}

	/**
	 * Returns the exception rather than throwing it, so callers write throw
	 * createPolicyException(e) and the compiler sees the branch end.
	 */
	protected static IOException createPolicyException(Exception e)
			throws IOException {
		return new IOException(
				"Load error. Please ensure that Java(TM) Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files are installed.", //$NON-NLS-1$
				e);
	}

	public static KeyStoreFacade createX509(ILocator locator)
			throws IOException {
		if (locator == null) {
			return null;
		}
		if (supportsX509()) {
			return new X509KeyStoreFacade(locator);
		}
		throw new IOException(Format.simple(
				"No provider supports X.509 keystores like {}", locator));
	}

	/**
	 * Returns null when JKS is unsupported or getInstance fails; otherwise returns a store
	 * initialized empty through load(null, null).
	 */
	public static KeyStore emptyJKSKeyStore() {
		if (!supportsJKS()) {
			return null;
		}
		KeyStore empty = null;
		try {
			empty = KeyStore.getInstance(JKS);
			empty.load(null, null);
		} catch (Exception e) {
			// ignore
		}
		return empty;
	}

	/**
	 * Guess the type of DER encoded content by inspecting the first element
	 * of the top level sequence. An integer is taken as PKCS#12, a nested
	 * sequence as a certificate.
	 * 
	 * This method should be used for DER encoded content only.
	 * 
	 * @param locator
	 *            The locator referring to the content
	 * @return A guessed extension for DER encoded data or null
	 */
	protected static String guessDEREncodedType(ILocator locator) {
		// Only the first ASN.1 object of the locator content is read.
		ASN1InputStream asn1In = null;
		try {
			asn1In = new ASN1InputStream(locator.getInputStream());
			Object derObject = asn1In.readObject();
			if (!(derObject instanceof ASN1Sequence)) {
				return null;
			}
			ASN1Sequence sequence = (ASN1Sequence) derObject;
			// A sequence with fewer than two elements is too short to be either kind, so null is
			// returned.
			if (sequence.size() <= 1) {
				return null;
			}
			ASN1Encodable firstObject = sequence.getObjectAt(0);
			// A PKCS#12 PFX starts with its version INTEGER (3) followed by the content info; an
			// X.509 Certificate starts with the TBSCertificate SEQUENCE. So a leading INTEGER
			// yields p12 and a leading SEQUENCE yields cer.
			if (firstObject instanceof ASN1Integer) {
				return "p12";
			}
			if (firstObject instanceof ASN1Sequence) {
				return "cer";
			}
			return null;
		} catch (IOException e) {
			// Unparsable input gives null instead of an exception.
			return null;
		} finally {
			// Closing the ASN.1 stream also closes the underlying locator stream.
			StreamTools.close(asn1In);
		}
	}

	public static boolean isCER(ILocator locator) {
		// Extension-based check against the X.509 table, so a .der locator also passes isPKCS12.
		return isX509(LocatorTools.getExtension(locator));
	}

	public static boolean isJKS(ILocator locator) {
		return isJKS(LocatorTools.getExtension(locator));
	}

	protected static boolean isJKS(String type) {
		return hasType(type, TYPES_JKS);
	}

	public static boolean isPEM(ILocator locator) {
		return isPEM(LocatorTools.getExtension(locator));
	}

	protected static boolean isPEM(String type) {
		return hasType(type, TYPES_PEM);
	}

	public static boolean isPKCS12(ILocator locator) {
		return isPKCS12(LocatorTools.getExtension(locator));
	}

	protected static boolean isPKCS12(String type) {
		return hasType(type, TYPES_PKCS12);
	}

	public static boolean isPKCS7(ILocator locator) {
		return isPKCS7(LocatorTools.getExtension(locator));
	}

	public static boolean isPKCS7(String type) {
		return hasType(type, TYPES_PKCS7);
	}

	protected static boolean isX509(String type) {
		return hasType(type, TYPES_X509);
	}

	/**
	 * Each supports method returns a flag fixed once during class initialization.
	 */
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
	 * Null until basicLoad or create sets it, and null again after close.
	 */
	private KeyStore keyStore;

	protected KeyStoreFacade(ILocator locator) {
		super(locator);
	}

	protected abstract KeyStore basicCreate() throws IOException,
			KeyStoreException;

	@Override
	protected void basicLoad(Secret keystorePassword) throws IOException,
			KeyStoreException {
		// Replaces any store already held, whether it was loaded or created.
		keyStore = load(getLocator(), keystorePassword);
	}

	@Override
	public void close() {
		// Runs the base close first and then drops the store, so later getKeyStore calls fail
		// until the next load or create.
		super.close();
		keyStore = null;
	}

	/**
	 * Does nothing when a store is already held, so a loaded store is never replaced by an empty
	 * one.
	 */
	public void create() throws IOException, KeyStoreException {
		if (keyStore != null) {
			return;
		}
		keyStore = basicCreate();
	}

	@Override
	protected ICertificateProvider createCertificateProvider() {
		// Both providers wrap the current store through getKeyStore, so building either one before
		// load or create throws InvalidRequestException.
		return new KeyStoreCertificateProvider(getKeyStore());
	}

	@Override
	protected IPrivateKeyProvider createKeyProvider() {
		return new KeyStoreCertificateProvider(getKeyStore());
	}

	/**
	 * Retrieve the certificate stored under alias. This method never creates
	 * the certificate and may return null if no such certificate was
	 * registered.
	 * 
	 * @param alias
	 *            The alias of the certificate to retrieve.
	 * 
	 * @throws KeyStoreException
	 * 
	 * @see #getKey(String)
	 */
	public IX509Certificate getCertificate(String alias)
			throws KeyStoreException {
		// A null alias returns null without touching the provider, so no store is needed in that
		// case.
		if (alias == null) {
			return null;
		}
		return getCertificateProvider().getCertificate(alias);
	}

	public Iterator<IX509Certificate> getCertificateEntities() {
		// Iterates every certificate in the store through the UNIQUE filter, whether or not it has
		// a private key.
		return getCertificateProvider().lookupCertificates(
				AllCertificateFilter.UNIQUE);
	}

	@Override
	public KeyStoreCertificateProvider getCertificateProvider() {
		// The cast matches createCertificateProvider above, which builds a
		// KeyStoreCertificateProvider.
		return (KeyStoreCertificateProvider) super.getCertificateProvider();
	}

	/**
	 * Retrieve the certificate stored under alias if it has a corresponding
	 * private key. This method never creates the certificate and may return
	 * null if no such certificate was registered.
	 * 
	 * @param alias
	 *            The alias of the certificate to retrieve.
	 * 
	 * @throws KeyStoreException
	 * 
	 * @see #getCertificate(String)
	 */
	public IX509PublicKeyCertificate getKey(String alias)
			throws KeyStoreException {
		if (alias == null) {
			return null;
		}
		IX509Certificate certificate = getCertificateProvider().getCertificate(
				alias);
		// Both conditions must hold: a certificate that is not a public-key certificate, or one
		// without a private key in the store, gives null.
		if ((certificate instanceof IX509PublicKeyCertificate)
				&& getCertificateProvider().hasPrivateKey(
						(IX509PublicKeyCertificate) certificate)) {
			return (IX509PublicKeyCertificate) certificate;
		}
		return null;
	}

	public Iterator<IX509Certificate> getKeyEntities() {
		return getKeyProvider().lookupCertificates(
				new IX509CertificateFilter() {
					@Override
					public boolean accept(IX509Certificate certificate) {
						if (certificate instanceof IX509PublicKeyCertificate) {
							return getKeyProvider().hasPrivateKey(
									(IX509PublicKeyCertificate) certificate);
						}
						return false;
					}

					@Override
					public boolean isX509NonRepudiation() {
						return false;
					}
				});
	}

	@Override
	public KeyStoreCertificateProvider getKeyProvider() {
		// The cast matches createKeyProvider, which also builds a KeyStoreCertificateProvider.
		return (KeyStoreCertificateProvider) super.getKeyProvider();
	}

	public KeyStore getKeyStore() {
		// Unchecked failure when neither basicLoad nor create has supplied a store, or after
		// close.
		if (keyStore == null) {
			throw new InvalidRequestException("load first");
		}
		return keyStore;
	}

	/**
	 * Load the keystore from its source
	 * 
	 * @param locator
	 *            The locator referring to the keystore content.
	 * @param keystorePassword
	 *            The password to open the keystore.
	 * @return The loaded keystore.
	 * @throws KeyStoreException
	 */
	protected abstract KeyStore load(ILocator locator, Secret keystorePassword)
			throws IOException, KeyStoreException;
}
