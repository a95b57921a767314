package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.security.PrivateKey;

/**
 * The key provider of stores that hold no private keys (for instance attribute certificate
 * stores): it has no key for any certificate.
 */
public class NullPrivateKeyProvider implements IPrivateKeyProvider {

	public NullPrivateKeyProvider() {
		super();
	}

	@Override
	public PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			IPasswordProvider passwordProvider) {
		// Null rather than an exception: PrivateKeyTools passes it on, and
		// PrivateKeyPasswordVerifier reads it as not valid.
		return null;
	}

	@Override
	public String getProviderName() {
		return null;
	}

	@Override
	public boolean hasPrivateKey(IX509PublicKeyCertificate certificate) {
		return false;
	}

}
