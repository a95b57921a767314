package de.obvara.security.crlstore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.validation.commonpki.TestPki;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.CRLContainer;
import de.obvara.security.crl.common.X509CRLSelector;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CRLs of two CAs, made with BouncyCastle, added to the CRL store as a directory of CRLs;
 * the {@link ManagedCRLProvider} looks up the CRL for a certificate of one CA.
 */
class CRLStoreTest {

	/**
	 * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000. The long literal keeps multiples
	 * such as 2 * DAY in long arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@TempDir
	static Path profile;

	@BeforeAll
	static void setUp() {
		new BouncyCastleProviderInstaller().install();
		// the CRL store keeps its standard CRLs in the data directory
		FileEnvironment.setShared(new StandardFileEnvironment(profile.toFile(), profile.toFile(),
				profile.toFile(), profile.toFile()));
	}

	@AfterAll
	static void tearDown() {
		// Resets the shared environment, so later test classes do not use a profile directory that
		// JUnit deletes after this class.
		FileEnvironment.setShared(null);
	}

	static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/**
	 * The subject gets a fresh key. Validity runs from a day before to a day after now, so the
	 * certificate is valid at the lookup date.
	 */
	static IX509Certificate certificate(String subject, String issuer, KeyPair issuerKeys, long serial)
			throws Exception {
		Date now = new Date();
		byte[] encoded = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial),
				new Date(now.getTime() - DAY), new Date(now.getTime() + DAY), new X500Name(subject),
				keyPair().getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(
						issuerKeys.getPrivate())).getEncoded();
		return X509CertificateFactory.get().createCertificate(new ByteArrayInputStream(encoded));
	}

	/**
	 * A CRL directory as the store keeps it: the name in crl.xml and the encoded CRL.
	 */
	static byte[] storeCrl(File container, String name, String issuer, KeyPair issuerKeys, long revoked)
			throws Exception {
		Date now = new Date();
		// thisUpdate a day back and nextUpdate a day ahead keep the CRL current at lookup time. It
		// has one entry, with the serial given as revoked.
		X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name(issuer), new Date(now.getTime() - DAY));
		builder.setNextUpdate(new Date(now.getTime() + DAY));
		builder.addCRLEntry(BigInteger.valueOf(revoked), new Date(now.getTime() - DAY), CRLReason.keyCompromise);
		byte[] crl = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate()))
				.getEncoded();
		File dir = new File(container, name);
		dir.mkdirs();
		// The name goes into the attribute as it is, so it must not contain quotes or markup
		// characters.
		Files.write(dir.toPath().resolve("crl.xml"),
				("<crl name=\"" + name + "\"/>").getBytes(StandardCharsets.UTF_8));
		Files.write(dir.toPath().resolve("crl.crl"), crl);
		return crl;
	}

	@Test
	void crlLookedUpForCertificate(@TempDir Path dir) throws Exception {
		KeyPair caOne = keyPair();
		KeyPair caTwo = keyPair();
		storeCrl(dir.toFile(), "one", "CN=CA One", caOne, 7);
		byte[] crlTwo = storeCrl(dir.toFile(), "two", "CN=CA Two", caTwo, 8);
		// Registered under "Test" in the shared store environment, where the provider below looks
		// for CRLs.
		CRLStoreEnvironment.get().addCRLContainer("Test", CRLContainer.createFromLocator(new FileLocator(dir.toFile())));

		// The issuer name selects CA Two's CRL rather than CA One's, and serial 8 is its revoked
		// entry. So exactly one CRL is expected, and it lists this certificate.
		IX509Certificate revoked = certificate("CN=Revoked", "CN=CA Two", caTwo, 8);
		X509CRLSelector selector = new X509CRLSelector();
		selector.setCertificateChecking(revoked);
		selector.setDateAndTime(new Date());
		// No download location, so only the stored CRLs can be found.
		List<IX509CRL> found = new ManagedCRLProvider().lookupCRLs(selector, null).collect(Collectors.toList());

		assertEquals(1, found.size());
		IX509CRL crl = found.get(0);
		assertArrayEquals(crlTwo, crl.getEncoded());
		assertTrue(crl.getRevokedCertificate(revoked) != null);
		CRLStore store = new CRLStore();
		assertTrue(store.containsCRL(crl));
		// Null gives false, not an exception.
		assertFalse(store.containsCRL(null));
	}

	@Test
	void crlOfUnknownIssuerDownloadedOnceAndKept() throws Exception {
		try (TestPki pki = new TestPki()) {
			IX509Certificate revoked = CertificateTools.wrapJavaCert(pki.issue("CRL User", true));
			X509CRLSelector selector = new X509CRLSelector();
			selector.setCertificateChecking(revoked);
			selector.setDateAndTime(new Date());
			ManagedCRLProvider provider = new ManagedCRLProvider();

			// No CRL for this issuer is stored yet, so this first lookup downloads from the URL
			// and keeps the result in "crlStore" under the profile set in setUp.
			IX509CRL crl = provider.lookupCRLs(selector, pki.getUrl("/ca.crl")).findFirst().orElseThrow();
			assertTrue(crl.getRevokedCertificate(revoked) != null);
			// kept in the standard store under the issuer's name, so the next lookup needs no download
			assertArrayEquals(crl.getEncoded(), CRLContainer.createFromLocator(new FileLocator(new File(
					profile.toFile(), "crlStore"))).getCRL("Test Root CA").getX509CRL().getEncoded());
			// The second lookup is answered from the store; the request count below stays at one.
			assertArrayEquals(crl.getEncoded(), provider.lookupCRLs(selector, pki.getUrl("/ca.crl"))
					.findFirst().orElseThrow().getEncoded());
			assertEquals(1, pki.crlRequests);
			// past its next update the kept CRL is fetched again
			selector.setDateAndTime(new Date(System.currentTimeMillis() + 2 * DAY));
			provider.lookupCRLs(selector, pki.getUrl("/ca.crl")).findFirst().orElseThrow();
			assertEquals(2, pki.crlRequests);
		}
	}
}
