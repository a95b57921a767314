package de.obvara.security.ssl;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.validation.commonpki.TestPki;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.validation.IVSCertificate;

import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

/**
 * The certificate state that a trust manager hands to its subclass.
 */
class CommonTrustManagerTest {

	@Test
	void clientCertificateIsCheckedForClientAuthentication() throws Exception {
		new BouncyCastleProviderInstaller().install();
		IVSCertificate[] state = new IVSCertificate[1];
		try (TestPki pki = new TestPki()) {
			// key usage digitalSignature and nonRepudiation, no extended key usage: a signing or
			// client certificate, not a server one
			X509Certificate client = pki.issue("TLS Client", false);
			new CommonTrustManager() {
				@Override
				protected void acceptCertificate(IX509PublicKeyCertificate[] path, IVSCertificate certificateState) {
					state[0] = certificateState;
				}
			}.checkClientTrusted(new X509Certificate[] { client, pki.caCert }, "RSA");
		}
		assertNotNull(state[0]);
		assertTrue(state[0].getMessages().stream().noneMatch(message -> message.getText().contains("key usage")
				|| message.getText().contains("2.5.29.37")), () -> state[0].getMessages().stream().map(message -> message.getText()).toList().toString());
	}
}
