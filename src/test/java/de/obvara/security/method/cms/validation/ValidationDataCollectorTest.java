package de.obvara.security.method.cms.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.validation.commonpki.TestPki;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.common.OnlineCRLProvider;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.ValidationEnvironment;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Revocation data collected for a signer certificate.
 */
class ValidationDataCollectorTest {

	@Test
	void unavailableOcspResponderFallsBackToTheCrl() throws Exception {
		new BouncyCastleProviderInstaller().install();
		ValidationEnvironment.get().install();
		// ValidationEnvironment is shared, so its CRL provider is put back in finally.
		ICRLProvider crlProvider = ValidationEnvironment.get().getCRLProvider();
		ValidationEnvironment.get().setCRLProvider(new OnlineCRLProvider());
		try (TestPki pki = new TestPki()) {
			IX509Certificate signer = CertificateTools.wrapJavaCert(pki.issue("Signer", false));
			IX509Certificate ca = CertificateTools.wrapJavaCert(pki.caCert);
			// With OCSP down, the collector must still try OCSP (ocspRequests > 0) and then
			// collect exactly one CRL.
			pki.ocspUnavailable = true;
			// Supplies the CA as an extra certificate, no attribute certificates and the one
			// signer.
			ValidationDataCollector collector = new ValidationDataCollector() {
				@Override
				protected List<IX509Certificate> getAdditionalCertificates() {
					return Collections.singletonList(ca);
				}

				@Override
				protected IX509Certificate[] getAttributeCertificates() {
					return new IX509Certificate[0];
				}

				@Override
				protected IX509Certificate[] getSignerCertificates() {
					return new IX509Certificate[] { signer };
				}
			};
			IExtendedValidationData data = collector.collect();
			assertTrue(pki.ocspRequests > 0);
			assertEquals(1, data.getCRLs().count());
		} finally {
			ValidationEnvironment.get().setCRLProvider(crlProvider);
		}
	}
}
