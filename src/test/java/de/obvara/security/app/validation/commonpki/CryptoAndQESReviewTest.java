package de.obvara.security.app.validation.commonpki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.EncodingAlgorithm;
import de.obvara.security.algorithm.common.EncryptionAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.algorithm.common.WeakDigestAlgorithmValidator;
import de.obvara.security.algorithm.common.WeakSignatureAlgorithmValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.commonpki.crypto.CryptoValidator;
import de.obvara.security.app.validation.commonpki.qes.basic.QESBasicCertificateReviewer;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.validation.IQCInfo;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.QCType;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.security.Signature;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Algorithm strength checks (expiry of digest algorithms and key sizes) and the QES review of a
 * qualified certificate.
 */
class CryptoAndQESReviewTest {

	private static TestPki pki;

	@BeforeAll
	static void createPki() throws Exception {
		new BouncyCastleProviderInstaller().install();
		pki = new TestPki();
	}

	@AfterAll
	static void stopPki() {
		pki.close();
		ValidationContext.setCurrent(null);
	}

	private static IVSSignatureEntry signAndValidate(String jcaAlgorithm, String algorithmOid, String digestName)
			throws Exception {
		IX509PublicKeyCertificate certificate = CertificateTools.wrapJavaCert(pki.issue("Signer", false));
		byte[] data = "to be signed".getBytes();
		Signature signature = Signature.getInstance(jcaAlgorithm);
		signature.initSign(pki.lastKeys.getPrivate());
		signature.update(data);
		EncodedSignature encoded = EncodedSignature.create(signature.sign(),
				algorithmOid, null, certificate);
		return SignatureEntryValidatorFactory.get().createValidator(encoded.getEntry(), Args.create())
				.validate(encoded.getEntry(), DigestTools.createDigester(digestName).digest(data),
						new ValidationParameters());
	}

	@Test
	void weakAlgorithmsAreReported() {
		assertFalse(new WeakDigestAlgorithmValidator().validate(DigestAlgorithm.ALG_SHA1).getNotices().isEmpty());
		assertTrue(new WeakDigestAlgorithmValidator().validate(DigestAlgorithm.ALG_SHA512).getNotices().isEmpty());
		SignatureAlgorithm rsa1024 = new SignatureAlgorithm("SHA256withRSA", null, EncryptionAlgorithm.ALG_RSA,
				DigestAlgorithm.ALG_SHA256, EncodingAlgorithm.ALG_PKCS1Type1, 1024, null);
		SignatureAlgorithm rsa4096 = new SignatureAlgorithm("SHA256withRSA", null, EncryptionAlgorithm.ALG_RSA,
				DigestAlgorithm.ALG_SHA256, EncodingAlgorithm.ALG_PKCS1Type1, 4096, null);
		assertFalse(new WeakSignatureAlgorithmValidator().validate(rsa1024).getNotices().isEmpty());
		assertTrue(new WeakSignatureAlgorithmValidator().validate(rsa4096).getNotices().isEmpty());
	}

	@Test
	void cryptoValidatorRejectsDigestUsedAfterItsExpiry() throws Exception {
		IVSSignatureEntry sha1 = signAndValidate("SHA1withRSA", "1.2.840.113549.1.1.5", "SHA-1");
		assertTrue(sha1.getSignatureState().isValid());
		assertTrue(new CryptoValidator().validate(sha1, new GregorianCalendar(2007, 0, 1).getTime()).isValid());
		assertTrue(new CryptoValidator().validate(sha1, new GregorianCalendar(2012, 0, 1).getTime()).isInvalid());

		IVSSignatureEntry sha256 = signAndValidate("SHA256withRSA", "1.2.840.113549.1.1.11", "SHA-256");
		assertTrue(new CryptoValidator().validate(sha256, new GregorianCalendar(2012, 0, 1).getTime()).isValid());
	}

	/**
	 * Makes a validation context without revocation checks current; the parameters trust the test CA.
	 */
	private static ValidationParameters trustingTestCa() {
		IArgs args = Args.create();
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_CRL, false);
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_OCSP, false);
		IValidationContext context = CommonPKIValidationContextFactory.get().createValidationContext(args);
		ValidationContext.setCurrent(context);
		ValidationParameters params = new ValidationParameters();
		params.setTrustedCerts(Collections.singletonList(CertificateTools.wrapJavaCert(pki.caCert)));
		return params;
	}

	@Test
	void qesReviewerReadsTheQualificationStatements() throws Exception {
		QCStatement[] statements = { new QCStatement(QCStatement.id_etsi_qcs_QcCompliance),
				new QCStatement(QCStatement.id_etsi_qcs_QcSSCD),
				new QCStatement(QCStatement.id_etsi_qcs_QcType, new DERSequence(QCStatement.id_etsi_qct_esign)) };
		IX509Certificate qualified = CertificateTools.wrapJavaCert(pki.issue("Qualified", false, statements));
		ValidationParameters params = trustingTestCa();
		IVSCertificate state = ValidationContext.getCurrent().getCertificateValidator().validate(qualified, params);
		assertTrue(state.getCertificatePathState().isValid());

		IVSCertificate reviewed = new QESBasicCertificateReviewer().review(qualified, state, params);

		IQCInfo info = reviewed.getQcState().getQcInfo();
		assertTrue(info.isQcCompliant());
		assertTrue(info.isStoredOnSSCD());
		assertEquals(Collections.singletonList(QCType.esign), info.getQcTypes());
	}

	/**
	 * A certificate that declares its own QC compliance, while no qualified trust anchor is known:
	 * its path is not qualified, and the review says so.
	 */
	@Test
	void qesReviewerRejectsSelfDeclaredQualificationWithoutQualifiedAnchor() throws Exception {
		QCStatement[] statements = { new QCStatement(QCStatement.id_etsi_qcs_QcCompliance) };
		IX509Certificate declared = CertificateTools.wrapJavaCert(pki.issue("Declared", false, statements));
		ValidationParameters params = trustingTestCa();
		IVSCertificate state = ValidationContext.getCurrent().getCertificateValidator().validate(declared, params);
		ValidationParameters noQualifiedAnchor = new ValidationParameters();
		noQualifiedAnchor.setTrustedCerts(Collections.emptyList());

		IVSCertificate reviewed = new QESBasicCertificateReviewer().review(declared, state, noQualifiedAnchor);

		assertTrue(reviewed.getQcState().getQcInfo().isQcCompliant());
		assertTrue(reviewed.getQcState().isInvalid());
	}

}
