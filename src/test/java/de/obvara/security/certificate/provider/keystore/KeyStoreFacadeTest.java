package de.obvara.security.certificate.provider.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.standard.PreselectCertificateProvider;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.provider.ObvaraProviderInstaller;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PKCS#12, JKS and PEM key stores made in the test, opened through {@link KeyStoreFacade},
 * the "MultiFile" and "PEM" key store types of the obvara provider.
 */
class KeyStoreFacadeTest {

	private static KeyCertificatePair identity;

	private static X509Certificate certificate;

	@BeforeAll
	static void setUp() throws Exception {
		new BouncyCastleProviderInstaller().install();
		new ObvaraProviderInstaller().install();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setKeyPair(keyPair);
		creator.setName("Key Store Test");
		creator.setSerialNumber(BigInteger.valueOf(42));
		creator.setValidFrom(new Date(System.currentTimeMillis() - 60000));
		creator.setValidTo(new Date(System.currentTimeMillis() + 86400000));
		identity = creator.createEntity();
		certificate = identity.getCertificate().toJavaCertificate();
	}

	private static File store(Path dir, String type, String name, char[] storePassword,
			char[] keyPassword) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(type);
		keyStore.load(null, null);
		keyStore.setKeyEntry("me", identity.getPrivateKey(), keyPassword,
				new Certificate[] { certificate });
		File file = dir.resolve(name).toFile();
		try (OutputStream out = new FileOutputStream(file)) {
			keyStore.store(out, storePassword);
		}
		return file;
	}

	private static void assertKey(KeyStoreFacade facade, String keyPassword) throws Exception {
		Iterator<IX509Certificate> keys = facade.getKeyEntities();
		IX509PublicKeyCertificate cert = (IX509PublicKeyCertificate) keys.next();
		assertEquals(BigInteger.valueOf(42), cert.getSerialNumber());
		PrivateKey key = PrivateKeyTools.getPrivateKey(cert,
				new ConstantPasswordProvider(keyPassword.toCharArray()));
		assertArrayEquals(identity.getPrivateKey().getEncoded(), key.getEncoded());
	}

	@Test
	void openKeyStoresOfEachType(@TempDir Path dir) throws Exception {
		// PKCS#12: the store password opens store and key
		File p12 = store(dir, "PKCS12", "id.p12", "p12pass".toCharArray(), "p12pass".toCharArray());
		KeyStoreFacade pkcs12 = KeyStoreFacade.createPKCS12(new FileLocator(p12));
		pkcs12.load(Secret.hide("p12pass".toCharArray()));
		assertKey(pkcs12, "p12pass");

		// JKS: read without store password, the key has its own
		File jks = store(dir, "JKS", "id.jks", "storepass".toCharArray(), "keypass".toCharArray());
		KeyStoreFacade jksFacade = KeyStoreFacade.createJKS(new FileLocator(jks));
		jksFacade.load();
		assertKey(jksFacade, "keypass");

		// PEM: an encrypted OpenSSL key written by the "PEM" key store type, and a certificate
		KeyStore pemOut = KeyStore.getInstance("PEM");
		pemOut.load(null, null);
		pemOut.setKeyEntry("key", identity.getPrivateKey(), "pempass".toCharArray(),
				new Certificate[] { certificate });
		File pemKey = dir.resolve("key.pem").toFile();
		try (OutputStream out = new FileOutputStream(pemKey)) {
			pemOut.store(out, null);
		}
		pemOut.setCertificateEntry("cert", certificate);
		File pemCert = dir.resolve("cert.pem").toFile();
		try (OutputStream out = new FileOutputStream(pemCert)) {
			pemOut.store(out, null);
		}
		KeyStoreFacade pemKeyFacade = KeyStoreFacade.createPEM(new FileLocator(pemKey));
		pemKeyFacade.load();
		KeyStore keys = pemKeyFacade.getKeyStore();
		String alias = keys.aliases().nextElement();
		assertTrue(keys.isKeyEntry(alias));
		assertArrayEquals(identity.getPrivateKey().getEncoded(),
				keys.getKey(alias, "pempass".toCharArray()).getEncoded());
		KeyStoreFacade pemCertFacade = KeyStoreFacade.createPEM(new FileLocator(pemCert));
		pemCertFacade.load();
		IX509Certificate read = pemCertFacade.getCertificateEntities().next();
		assertArrayEquals(certificate.getEncoded(), read.getEncoded());

		// MultiFile: both stores seen as one
		KeyStore multi = KeyStore.getInstance("MultiFile");
		try (InputStream in = new FileInputStream(jks)) {
			multi.load(in, "storepass".toCharArray());
		}
		File other = store(dir, "JKS", "other.jks", "otherpass".toCharArray(), "keypass".toCharArray());
		KeyStore second = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(other)) {
			second.load(in, "otherpass".toCharArray());
		}
		second.setCertificateEntry("trusted", certificate);
		second.deleteEntry("me");
		try (OutputStream out = new FileOutputStream(other)) {
			second.store(out, "otherpass".toCharArray());
		}
		try (InputStream in = new FileInputStream(other)) {
			multi.load(in, "otherpass".toCharArray());
		}
		List<String> aliases = Collections.list(multi.aliases());
		Collections.sort(aliases);
		assertEquals(List.of("me", "trusted"), aliases);
		assertTrue(multi.isKeyEntry("me"));
		assertTrue(multi.isCertificateEntry("trusted"));
		assertArrayEquals(identity.getPrivateKey().getEncoded(),
				multi.getKey("me", "keypass".toCharArray()).getEncoded());
	}

	@Test
	void pemStoreReadsPkcs8PrivateKey(@TempDir Path dir) throws Exception {
		// as OpenSSL writes a key today: "BEGIN PRIVATE KEY", the PKCS#8 encoding
		File pemKey = dir.resolve("pkcs8.pem").toFile();
		try (PemWriter writer = new PemWriter(new FileWriter(pemKey))) {
			writer.writeObject(new PemObject("PRIVATE KEY", identity.getPrivateKey().getEncoded()));
		}
		KeyStoreFacade facade = KeyStoreFacade.createPEM(new FileLocator(pemKey));
		facade.load();
		KeyStore keys = facade.getKeyStore();
		String alias = keys.aliases().nextElement();
		assertTrue(keys.isKeyEntry(alias));
		assertArrayEquals(identity.getPrivateKey().getEncoded(), keys.getKey(alias, null).getEncoded());
	}

	@Test
	void preselectedStoreListsItsKeyWithoutCallerFilter(@TempDir Path dir) throws Exception {
		// as the key store signer does: the store narrowed to certificates with a private key
		File p12 = store(dir, "PKCS12", "id.p12", "p12pass".toCharArray(), "p12pass".toCharArray());
		KeyStoreFacade facade = KeyStoreFacade.createPKCS12(new FileLocator(p12));
		facade.load(Secret.hide("p12pass".toCharArray()));
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setHasPrivateKey(true);
		PreselectCertificateProvider provider = new PreselectCertificateProvider(selector,
				facade.getCertificateProvider());
		Iterator<IX509Certificate> keys = provider.lookupCertificates(null);
		assertTrue(keys.hasNext());
		assertEquals(BigInteger.valueOf(42), keys.next().getSerialNumber());
	}

}
