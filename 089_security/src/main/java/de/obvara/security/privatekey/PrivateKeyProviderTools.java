package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.adapter.AdapterTools;

/**
 * Finds the private key provider of a certificate: the certificate provider it was read from.
 */
public class PrivateKeyProviderTools {

	/**
	 * @return The private key provider of <code>certificate</code>, null if there is none.
	 */
	public static IPrivateKeyProvider getKeyProvider(IX509PublicKeyCertificate certificate) {
		if (certificate == null) {
			return null;
		}
		ICertificateProvider provider = certificate.getCertificateProvider();
		if (provider == null) {
			return null;
		}
		// The certificate provider itself need not be a key provider; with the null default, the
		// lookup gives null when no adapter exists.
		return AdapterTools.getAdapter(provider, IPrivateKeyProvider.class, null);
	}

	private PrivateKeyProviderTools() {
		super();
	}

}
