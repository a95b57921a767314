package de.obvara.security.app.validation.commonpki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.X509SignatureValidator;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.common.LocalCRLProvider;
import de.obvara.security.crl.common.OnlineCRLProvider;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSRevocation;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Certificate path building and validation with revocation checks against a CRL fetched over
 * HTTP and an OCSP responder, both from a test PKI on 127.0.0.1.
 */
class CommonPKIRevocationTest {

	private static TestPki pki;

	@BeforeAll
	static void createPki() throws Exception {
		new BouncyCastleProviderInstaller().install();
		pki = new TestPki();
	}

	@AfterAll
	static void stopPki() {
		pki.close();
	}

	@AfterEach
	void resetContext() {
		// buildPath makes its context current; clearing it keeps that context from reaching the
		// next test.
		ValidationContext.setCurrent(null);
	}

	private IVSCertificatePath buildPath(IX509Certificate certificate, boolean crl, boolean ocsp) {
		// By default each call gets a fresh online provider, so every check downloads the CRL
		// again.
		return buildPath(certificate, crl, ocsp, new OnlineCRLProvider());
	}

	private IVSCertificatePath buildPath(IX509Certificate certificate, boolean crl, boolean ocsp,
			ICRLProvider crlProvider) {
		IArgs args = Args.create();
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_CRL, crl);
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_OCSP, ocsp);
		IValidationContext context = CommonPKIValidationContextFactory.get().createValidationContext(args);
		ValidationContext.setCurrent(context);
		ValidationParameters params = new ValidationParameters();
		// Only the test CA is trusted, so a valid path is the issued certificate plus the CA, two
		// entries in all.
		params.setTrustedCerts(Collections.singletonList(CertificateTools.wrapJavaCert(pki.caCert)));
		params.setCRLProvider(crlProvider);
		return context.getCertificatePathBuilder().buildCertificatePath(certificate, params);
	}

	private static IVSRevocationRequest successfulRequest(IVSRevocation state) {
		assertNotNull(state);
		return state.getSuccessfulRequestState();
	}

	@Test
	void crlOverHttpAcceptsGoodAndReportsRevokedCertificate() throws Exception {
		IX509Certificate good = CertificateTools.wrapJavaCert(pki.issue("Good CRL", false));
		IX509Certificate revoked = CertificateTools.wrapJavaCert(pki.issue("Revoked CRL", true));
		// The count before the check. It must grow afterwards, which shows the CRL really came
		// over HTTP.
		int requests = pki.crlRequests;

		IVSCertificatePath goodPath = buildPath(good, true, false);
		assertTrue(goodPath.isValid(), () -> goodPath.toString());
		assertEquals(2, goodPath.getCertPath().size());
		IVSCertificate goodState = goodPath.getCertificateState(good);
		assertTrue(goodState.getCRLState().isValid());
		assertTrue(pki.crlRequests > requests);

		IVSCertificatePath revokedPath = buildPath(revoked, true, false);
		assertTrue(revokedPath.isInvalid());
		IVSCertificate revokedState = revokedPath.getCertificateState(revoked);
		assertTrue(revokedState.getCRLState().isInvalid());
		// Only the successful request of a revoked state carries the revocation date.
		assertNotNull(successfulRequest(revokedState.getCRLState()).getRevocationDate());
	}

	@Test
	void localProviderKeepsTheDownloadedCrl() throws Exception {
		IX509Certificate first = CertificateTools.wrapJavaCert(pki.issue("First", false));
		IX509Certificate second = CertificateTools.wrapJavaCert(pki.issue("Second", true));
		LocalCRLProvider provider = new LocalCRLProvider();
		// The local provider keeps the CRLs that its online delegate downloads.
		provider.addDelegateProvider(new OnlineCRLProvider());
		int requests = pki.crlRequests;

		assertTrue(buildPath(first, true, false, provider).isValid());
		// Exactly one download for the first check.
		assertEquals(requests + 1, pki.crlRequests);
		// the cached CRL still knows the second certificate as revoked
		assertTrue(buildPath(second, true, false, provider).isInvalid());
		// The second check is answered from the kept CRL, so the count stays the same.
		assertEquals(requests + 1, pki.crlRequests);
	}

	@Test
	void ocspAnswerReportsRevokedCertificate() throws Exception {
		IX509Certificate good = CertificateTools.wrapJavaCert(pki.issue("Good OCSP", false));
		IX509Certificate revoked = CertificateTools.wrapJavaCert(pki.issue("Revoked OCSP", true));
		// The count before the check must grow, which shows the OCSP responder was asked.
		int requests = pki.ocspRequests;

		IVSCertificatePath goodPath = buildPath(good, false, true);
		assertTrue(goodPath.isValid(), () -> goodPath.toString());
		assertNotNull(successfulRequest(goodPath.getCertificateState(good).getOCSPState()));
		assertTrue(pki.ocspRequests > requests);

		IVSCertificatePath revokedPath = buildPath(revoked, false, true);
		assertFalse(revokedPath.isValid());
		IVSCertificate revokedState = revokedPath.getCertificateState(revoked);
		assertTrue(revokedState.getOCSPState().isInvalid());
		assertNotNull(successfulRequest(revokedState.getOCSPState()).getRevocationDate());
	}

	@Test
	void certificateSignatureIsCheckedWithTheIssuerKeyGivenEachTime() throws Exception {
		IX509Certificate certificate = CertificateTools.wrapJavaCert(pki.issue("Issuer Key", false));
		X509SignatureValidator<IX509Certificate> validator = X509SignatureValidator.createCertificateInstance();
		// The issuer certificate is passed with every call; the validator checks against that key
		// only.
		assertTrue(validator.validate(certificate, CertificateTools.wrapJavaCert(pki.caCert)).isValid());
		// a root of the same name with another key did not sign the certificate
		try (TestPki otherRoot = new TestPki()) {
			assertFalse(validator.validate(certificate, CertificateTools.wrapJavaCert(otherRoot.caCert)).isValid());
		}
	}

}
