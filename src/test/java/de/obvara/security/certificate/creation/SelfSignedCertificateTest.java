package de.obvara.security.certificate.creation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RSA and EC key pairs from the library's factories, certified by themselves.
 */
class SelfSignedCertificateTest {

	/**
	 * Runs once for the class, so the provider is installed before any key factory or certificate
	 * creator below needs it.
	 */
	@BeforeAll
	static void installProvider() {
		new BouncyCastleProviderInstaller().install();
	}

	private static X509Certificate selfSign(KeyPair keyPair, String name) throws Exception {
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setKeyPair(keyPair);
		creator.setName(name);
		creator.setCountry("DE");
		creator.setSerialNumber(BigInteger.valueOf(4711));
		// Valid from one minute ago, so checkValidity() passes even if the clock reading here and
		// in the creator differ slightly. The certificate runs until one day ahead (86400000 ms =
		// 24 h).
		creator.setValidFrom(new Date(System.currentTimeMillis() - 60000));
		creator.setValidTo(new Date(System.currentTimeMillis() + 86400000));
		KeyCertificatePair pair = creator.createEntity();
		// assertSame, not assertEquals: the pair must carry the very key object that was passed
		// in.
		assertSame(keyPair.getPrivate(), pair.getPrivateKey());
		IX509PublicKeyCertificate certificate = pair.getCertificate();
		X509Certificate javaCert = certificate.toJavaCertificate();
		// self-signed: issuer is the subject, and the own public key verifies it
		assertEquals(javaCert.getSubjectX500Principal(), javaCert.getIssuerX500Principal());
		String subject = javaCert.getSubjectX500Principal().getName();
		// getName() gives the RFC 2253 form. Checking each part with contains() keeps the test
		// independent of the order of the RDNs.
		assertTrue(subject.contains("CN=" + name) && subject.contains("C=DE"), subject);
		assertEquals(BigInteger.valueOf(4711), javaCert.getSerialNumber());
		// Throws if the signature does not match the public key; there is no boolean to check.
		javaCert.verify(keyPair.getPublic());
		javaCert.checkValidity();
		return javaCert;
	}

	@Test
	void rsaAndEcKeyPairsCertifyThemselves() throws Exception {
		IArgs rsaArgs = Args.create();
		rsaArgs.put(RSAKeyPairFactory.ARG_KEYSIZE, 2048);
		KeyPair rsa = new RSAKeyPairFactory().createInstance(rsaArgs);
		X509Certificate rsaCert = selfSign(rsa, "RSA Test");
		assertEquals("RSA", rsaCert.getPublicKey().getAlgorithm());
		// Compared ignoring case, because the case of the algorithm name depends on the provider
		// that parsed the certificate.
		assertTrue("SHA256withRSA".equalsIgnoreCase(rsaCert.getSigAlgName()), rsaCert.getSigAlgName());

		IArgs ecArgs = Args.create();
		ecArgs.put(ECKeyPairFactory.ARG_CURVENAME, "prime256v1");
		KeyPair ec = new ECKeyPairFactory().createInstance(ecArgs);
		X509Certificate ecCert = selfSign(ec, "EC Test");
		assertEquals("EC", ecCert.getPublicKey().getAlgorithm());

		// the certified keys sign and verify
		Signature signer = Signature.getInstance("SHA256withECDSA");
		signer.initSign(ec.getPrivate());
		signer.update(new byte[] { 1, 2, 3 });
		byte[] signature = signer.sign();
		Signature verifier = Signature.getInstance("SHA256withECDSA");
		// Initialising with the certificate takes its public key. This shows that the certified
		// key belongs to the private key used above.
		verifier.initVerify(ecCert);
		verifier.update(new byte[] { 1, 2, 3 });
		assertTrue(verifier.verify(signature));
	}

}
