package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

/**
 * Access to the private key of a certificate through the provider the certificate came from.
 */
public class PrivateKeyTools {

	/**
	 * @return The private key of <code>certificate</code>, null if its provider holds no keys.
	 * @throws UnrecoverableKeyException
	 *             if the key can't be recovered, for instance with a wrong password.
	 * @throws IOException
	 */
	public static PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			IPasswordProvider passwordProvider) throws UnrecoverableKeyException, IOException {
		// No key provider means no key: null, not an exception.
		IPrivateKeyProvider keyProvider = PrivateKeyProviderTools.getKeyProvider(certificate);
		if (keyProvider == null) {
			return null;
		}
		return keyProvider.getPrivateKey(certificate, passwordProvider);
	}

	/**
	 * @return true if the provider of <code>certificate</code> holds its private key.
	 */
	public static boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
		IPrivateKeyProvider keyProvider = PrivateKeyProviderTools.getKeyProvider(certificate);
		// Short-circuits, so a missing provider answers false without being asked.
		return keyProvider != null && keyProvider.hasPrivateKey(certificate);
	}

	/**
	 * @return true if the private key of <code>certificate</code> needs a password. A provider
	 *         that doesn't tell counts as protecting its keys.
	 */
	public static boolean isPrivateKeyPasswordProtected(IX509PublicKeyCertificate certificate) {
		// This adapts to IPasswordProtectionSupport separately from IPrivateKeyProvider, so a
		// provider may offer one without the other.
		ICertificateProvider provider = certificate == null ? null
				: certificate.getCertificateProvider();
		IPasswordProtectionSupport support = provider == null ? null
				: AdapterTools.getAdapter(provider, IPasswordProtectionSupport.class, null);
		// Without support, including for a null certificate, the answer is true, so callers ask
		// for a password rather than assume none is needed.
		if (support == null) {
			return true;
		}
		return support.isPrivateKeyPasswordProtected(certificate);
	}

	private PrivateKeyTools() {
		super();
	}

}
