/*
 * Builds an in-memory JKS keystore holding one key entry for a certificate. It finds the
 * certificate's private key with a fixed password, builds the certificate path through
 * ValidationTools, and stores key and path together.
 */
package de.obvara.security.keystore;

import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

/**
 * Tool class for abstract keystore handling.
 * 
 */
public final class KeyStoreTools {

	public static KeyStore createJavaKeyStore(IX509PublicKeyCertificate certificate,
			Secret password) throws IOException, GeneralSecurityException {
		// The given password both unlocks the private key here and protects the new key entry
		// below.
		PrivateKey key = PrivateKeyTools.getPrivateKey(certificate, new ConstantPasswordProvider(password));
		if (key == null){
			// Fails rather than building a keystore that lacks a key.
			throw new UnrecoverableKeyException("key not found for "+CertificateTools.getSubjectLabel(certificate));
		}
		IX509Certificate[] certPath = ValidationTools.getCertificatePath(certificate);
		// The whole certificate path, not only the leaf, becomes the entry's chain.
		X509Certificate[] javaCerts = CertificateTools.toJavaCerts(certPath);
		
		KeyStore keystore = KeyStore.getInstance("JKS"); //$NON-NLS-1$
		keystore.load(null, null);
		// The entry uses the fixed alias "1".
		keystore.setKeyEntry("1", key, password.getChars(), javaCerts); //$NON-NLS-1$
		return keystore;
	}

	private KeyStoreTools() {
		super();
	}
}
