package de.obvara.cloudsuite.gears.module.ais;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.device.ais.common.AisEnvironment;

import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The injected AIS settings, with the TLS client key store read from its path, reach the shared
 * AIS environment.
 */
class AisEnvironmentInitializerTest {

	@Test
	void copiesSettingsAndClientKeyStoreIntoEnvironment(@TempDir Path dir) throws Exception {
		// A self-signed RSA certificate, valid for one day (86400000 ms), is enough for the key
		// entry; nothing here contacts the service.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=AIS Client");
		Certificate certificate = new JcaX509CertificateConverter()
				.getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
						new Date(System.currentTimeMillis() + 86400000), name, keys.getPublic())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		// The key and store passwords differ, so the last assertion shows that the key password,
		// not the store password, reaches the environment.
		store.setKeyEntry("client", keys.getPrivate(), "keypass".toCharArray(), new Certificate[] { certificate });
		Path file = dir.resolve("client.p12");
		try (OutputStream out = Files.newOutputStream(file)) {
			store.store(out, "storepass".toCharArray());
		}

		AisEnvironmentInitializer initializer = new AisEnvironmentInitializer();
		initializer.setCustomerName("customer:OnDemand-Qualified4");
		initializer.setServiceAddress("https://ais.example/sign");
		initializer.setRasBaseUri("https://ras.example/");
		initializer.setClientKeyStorePath(file.toString());
		initializer.setClientKeyStoreType("PKCS12");
		initializer.setClientKeyStorePassword("storepass");
		initializer.setClientKeyPassword("keypass");
		// The key store is read from the path with the given type and store password.
		initializer.init();

		// The environment is shared, so these values stay set for later tests in the same JVM.
		AisEnvironment environment = AisEnvironment.get();
		assertEquals("customer:OnDemand-Qualified4", environment.getCustomerName());
		assertEquals("https://ais.example/sign", environment.getServiceAddress());
		assertEquals("https://ras.example/", environment.getRasBaseUri());
		assertTrue(environment.getSslClientCert().isKeyEntry("client"));
		assertEquals("keypass", environment.getSslClientCertPassword().getString());
	}

}
