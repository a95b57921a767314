package de.obvara.security.virtualkeystore.resolver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.ObvaraProviderInstaller;
import de.obvara.security.virtualkeystore.TestIdentity;
import de.obvara.security.virtualkeystore.core.ICertificateResolver;
import de.obvara.security.virtualkeystore.core.IPrivateKeyResolver;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The virtual key store resolvers read the certificate (and the private key, where the
 * format has one) from PKCS#12, JKS, PEM, CER and PKCS#7 files made in the test.
 */
class ResolverTest {

	/**
	 * Store and key passwords may differ; the JKS case below gives each its own.
	 */
	private static File store(Path dir, String type, String name, KeyCertificatePair identity,
			char[] storePassword, char[] keyPassword) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(type);
		keyStore.load(null, null);
		keyStore.setKeyEntry("me", identity.getPrivateKey(), keyPassword,
				new Certificate[] { identity.getCertificate().toJavaCertificate() });
		File file = dir.resolve(name).toFile();
		try (OutputStream out = new FileOutputStream(file)) {
			keyStore.store(out, storePassword);
		}
		return file;
	}

	private static void assertResolves(KeyCertificatePair identity, ICertificateResolver resolver,
			String keyPassword) throws Exception {
		assertEquals(identity.getCertificate(), resolver.getCertificate());
		// With no password only the certificate is compared, and the resolver need not resolve
		// keys.
		if (keyPassword != null) {
			assertArrayEquals(identity.getPrivateKey().getEncoded(), ((IPrivateKeyResolver) resolver)
					.getPrivateKey(Secret.hide(keyPassword.toCharArray())).getEncoded());
		}
	}

	@Test
	void resolveEachFileType(@TempDir Path dir) throws Exception {
		// Installed before the PEM and PKCS#7 key store types are requested; the PKCS#7 one is
		// asked for by the provider name "obvara".
		new ObvaraProviderInstaller().install();
		KeyCertificatePair identity = TestIdentity.create("Resolver Test");
		X509Certificate certificate = identity.getCertificate().toJavaCertificate();

		PKCS12Resolver pkcs12 = new PKCS12Resolver(new FileLocator(
				store(dir, "PKCS12", "id.p12", identity, "p12pass".toCharArray(), "p12pass".toCharArray())));
		pkcs12.setPassword(Secret.hide("p12pass".toCharArray()));
		assertResolves(identity, pkcs12, "p12pass");

		File jks = store(dir, "JKS", "id.jks", identity, "storepass".toCharArray(), "keypass".toCharArray());
		assertResolves(identity, new JKSResolver(new FileLocator(jks), "me"), "keypass");

		// a PEM file holds one object: the encrypted key, or the certificate
		File pemKey = store(dir, "PEM", "key.pem", identity, null, "pempass".toCharArray());
		// A PEM store written with no store password; only the key password protects the key.
		assertArrayEquals(identity.getPrivateKey().getEncoded(), new PEMResolver(new FileLocator(pemKey))
				.getPrivateKey(Secret.hide("pempass".toCharArray())).getEncoded());
		KeyStore pemStore = KeyStore.getInstance("PEM");
		pemStore.load(null, null);
		pemStore.setCertificateEntry("me", certificate);
		File pemCert = dir.resolve("cert.pem").toFile();
		try (OutputStream out = new FileOutputStream(pemCert)) {
			pemStore.store(out, null);
		}
		assertResolves(identity, new PEMResolver(new FileLocator(pemCert)), null);

		File cer = dir.resolve("id.cer").toFile();
		// Raw DER, with no PEM armour.
		Files.write(cer.toPath(), certificate.getEncoded());
		assertResolves(identity, new CERResolver(new FileLocator(cer)), null);

		// A PKCS#7 with only the certificate: no signers, empty content.
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addCertificates(new JcaCertStore(List.of(certificate)));
		File p7 = dir.resolve("id.p7c").toFile();
		Files.write(p7.toPath(), generator.generate(new CMSProcessableByteArray(new byte[0])).getEncoded());
		KeyStore p7Store = KeyStore.getInstance("PKCS#7", "obvara");
		try (java.io.InputStream in = Files.newInputStream(p7.toPath())) {
			p7Store.load(in, null);
		}
		// The alias is read from the loaded store, because the PKCS#7 type names its own entries.
		assertResolves(identity, new PKCS7Resolver(new FileLocator(p7), p7Store.aliases().nextElement()), null);
	}
}
