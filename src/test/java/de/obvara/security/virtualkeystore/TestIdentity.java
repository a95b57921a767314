package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.BouncyCastleProviderInstaller;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.Date;

/**
 * A new RSA key with a self-signed certificate for the key and certificate store tests.
 */
public final class TestIdentity {

	/**
	 * A key with a self-signed certificate named <code>name</code>, valid for a day.
	 */
	public static KeyCertificatePair create(String name) throws Exception {
		new BouncyCastleProviderInstaller().install();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setKeyPair(generator.generateKeyPair());
		creator.setName(name);
		// Serials from nanoTime keep identities made in one run apart.
		creator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		// Valid from a minute ago, for clock drift, to 86400000 ms, which is 24 hours, from now.
		creator.setValidFrom(new Date(System.currentTimeMillis() - 60000));
		creator.setValidTo(new Date(System.currentTimeMillis() + 86400000));
		return creator.createEntity();
	}

	private TestIdentity() {
	}
}
