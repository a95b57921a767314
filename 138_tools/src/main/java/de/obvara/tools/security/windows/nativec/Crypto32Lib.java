package de.obvara.tools.security.windows.nativec;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Access to a Windows certificate store ("MY", "ROOT", ...) through the
 * Windows key store of the JDK (SunMSCAPI). Available on Windows only.
 */
public class Crypto32Lib {

	private final KeyStore keyStore;

	/**
	 * Open the certificate store {@code subSystemId}.
	 * 
	 * @param subSystemId
	 *            The store name, for example "MY" or "ROOT"
	 * @throws IOException
	 *             If the store is not available
	 */
	public Crypto32Lib(String subSystemId) throws IOException {
		super();
		try {
			// The JDK store type is "Windows-" plus the upper-cased store name, e.g. "root" gives
			// "Windows-ROOT"; null selects "MY".
			keyStore = KeyStore.getInstance("Windows-" //$NON-NLS-1$
					+ (subSystemId == null ? "MY" : subSystemId.toUpperCase())); //$NON-NLS-1$
			// The Windows stores are read from the system, so load takes neither a stream nor a
			// password.
			keyStore.load(null, null);
		} catch (GeneralSecurityException e) {
			// Wrapped so callers see an unavailable store, e.g. on a platform without these store
			// types, as an I/O failure.
			throw new IOException("Windows certificate store '" + subSystemId //$NON-NLS-1$
					+ "' not available", e); //$NON-NLS-1$
		}
	}

	/**
	 * The native certificate context of {@code certID} (a
	 * de.obvara.os.win.platformsdk.wincrypt.CertificateContext); not available
	 * through the JDK store, so null.
	 * 
	 * @param certID
	 * @return null
	 */
	public <T> T getCertContext(CertID certID) {
		return null;
	}

	/**
	 * The certificate of {@code certID}, null if not found.
	 * 
	 * @param certID
	 * @return The certificate or null
	 */
	public X509Certificate getCertificate(CertID certID) {
		try {
			// A missing alias, a non-X.509 certificate and a store error all give null.
			Certificate certificate = keyStore.getCertificate(certID.getAlias());
			return certificate instanceof X509Certificate ? (X509Certificate) certificate
					: null;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/**
	 * The ids of all certificates in the store.
	 * 
	 * @return The ids
	 */
	public List<CertID> getCertIDs() {
		List<CertID> result = new ArrayList<>();
		try {
			// A failure while listing leaves the result empty; it is never null.
			for (String alias : Collections.list(keyStore.aliases())) {
				result.add(new CertID(alias));
			}
		} catch (GeneralSecurityException e) {
			// no entries
		}
		return result;
	}

	/**
	 * true if the private key of {@code certID} may be exported; the JDK
	 * store gives no exportable keys.
	 * 
	 * @param certID
	 * @return false
	 */
	public boolean isKeyExportable(CertID certID) {
		return false;
	}

	/**
	 * The private key of {@code certID}, null if there is none.
	 * 
	 * @param certID
	 * @return The private key or null
	 * @throws InvalidKeySpecException
	 */
	public PrivateKey loadPrivateKey(CertID certID)
			throws InvalidKeySpecException {
		try {
			// Entries without a key or with a non-private key give null; store failures surface as
			// InvalidKeySpecException, whereas getCertificate returns null.
			Key key = keyStore.getKey(certID.getAlias(), null);
			return key instanceof PrivateKey ? (PrivateKey) key : null;
		} catch (GeneralSecurityException e) {
			throw new InvalidKeySpecException(e.getMessage(), e);
		}
	}
}
