package de.obvara.security.openssl;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.Reader;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * An implementation of openssl derived PKI readers for PEM encoded data.
 */
public class PEMTools {

	/**
	 * Reads only the first PEM block found at the locator; any later blocks are ignored.
	 */
	public static Object readObject(ILocator locator, IPasswordProvider provider)
			throws IOException {
		PemObject pemObject = readPEMObject(locator);
		return readObject(pemObject, provider);
	}

	public static Object readObject(PemObject pemObject,
			IPasswordProvider provider) throws IOException {
		PEMObjectParser parser = new PEMObjectParser();
		parser.setPasswordProvider(provider);
		return parser.parseObject(pemObject);
	}

	/**
	 * Read an X.509 public key certificate from the certificate locator
	 * specified.
	 * 
	 * If the begin or end delimiter is not separated by LF or CR, fix this.
	 * 
	 * @return X509 public key certificate
	 * @throws IOException
	 */
	public static IX509PublicKeyCertificate readPEMCertificate(
			ILocator certificateLocator) throws IOException {
		StringBuilder pem = new StringBuilder(LocatorTools
				.getString(certificateLocator));
		String begMarker = "-----BEGIN CERTIFICATE-----"; //$NON-NLS-1$
		String endMarker = "-----END CERTIFICATE-----"; //$NON-NLS-1$
		int begin = pem.indexOf(begMarker);
		int start = begin + begMarker.length();
		// Text ending right after the BEGIN marker makes charAt throw
		// StringIndexOutOfBoundsException.
		char chk = pem.charAt(start);
		if (chk == '\r' || chk == '\n') {
		} else {
			// Inserting here shifts later text, so the END marker is searched for only after this
			// step.
			pem = pem.insert(start, "\r\n"); //$NON-NLS-1$
		}
		int end = pem.indexOf(endMarker);
		char chkEnd = pem.charAt(end - 1);
		if (chkEnd == '\r' || chkEnd == '\n') {
		} else {
			pem = pem.insert(end, "\r\n"); //$NON-NLS-1$
		}
		ILocator tempLocator = new StringLocator(pem.toString(),
				certificateLocator.getFullName());
		// A null password provider is enough here, because certificates are never encrypted.
		Object obj = readObject(tempLocator, null);
		if (!(obj instanceof X509Certificate)) {
			throw new IOException("invalid object type"); //$NON-NLS-1$
		}
		return CertificateTools.wrapJavaCert((X509Certificate) obj);
	}

	/**
	 * Read a key for using from PEM data specified.
	 * 
	 * The data will be treated as a private key, possibly wrapped in a key pair
	 * object.
	 * 
	 * @return The private key aspect of the data.
	 * @throws IOException
	 */
	public static PrivateKey readPEMKey(ILocator keyLocator,
			IPasswordProvider provider) throws IOException {
		Object obj = readObject(keyLocator, provider);
		if (obj instanceof PrivateKey) {
			return (PrivateKey) obj;
		} else if (obj instanceof KeyPair) {
			return ((KeyPair) obj).getPrivate();
		} else {
			throw new IOException("invalid object type"); //$NON-NLS-1$
		}
	}

	/**
	 * Read a pair of keys from PEM data specified.
	 * 
	 * The data will be treated as a key pair.
	 * 
	 * @return The key pair.
	 * @throws IOException
	 */
	public static KeyPair readPEMKeyPair(ILocator keyLocator,
			IPasswordProvider provider) throws IOException {
		Object obj = readObject(keyLocator, provider);
		if (!(obj instanceof KeyPair)) {
			throw new IOException("invalid object type"); //$NON-NLS-1$
		}
		return (KeyPair) obj;
	}

	/**
	 * Read a PEM Object from the certificate, key or key pair locator
	 * specified.
	 * 
	 * @param locator
	 * @return the raw PEM object
	 * @throws IOException
	 */
	public static PemObject readPEMObject(ILocator locator) throws IOException {
		Reader reader = null;
		try {
			reader = locator.getReader();
			PemReader pemReader = new PemReader(reader);
			return pemReader.readPemObject();
		} finally {
			// The reader is closed even when parsing fails; if the input has no PEM block, the
			// result is null and the caller then fails.
			StreamTools.close(reader);
		}
	}

}
