package de.obvara.security.app.validation.commonpki;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.Collections;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The name constraints of a CA restrict the subject and alternative names of the certificates
 * below it.
 */
class NameConstraintsTest {

	@AfterAll
	static void resetContext() {
		ValidationContext.setCurrent(null);
	}

	@Test
	void namesOutsideThePermittedOrInsideTheExcludedSubtreesInvalidateThePath() throws Exception {
		new BouncyCastleProviderInstaller().install();
		NameConstraints constraints = new NameConstraints(
				new GeneralSubtree[] { new GeneralSubtree(new GeneralName(new X500Name("C=DE,O=Test"))) },
				new GeneralSubtree[] { new GeneralSubtree(new GeneralName(GeneralName.dNSName, "evil.example")) });
		try (TestPki pki = new TestPki(constraints)) {
			IArgs args = Args.create();
			args.put(CommonPKIValidationContextFactory.ARG_CHECK_CRL, false);
			args.put(CommonPKIValidationContextFactory.ARG_CHECK_OCSP, false);
			IValidationContext context = CommonPKIValidationContextFactory.get().createValidationContext(args);
			ValidationContext.setCurrent(context);
			ValidationParameters params = new ValidationParameters();
			params.setTrustedCerts(Collections.singletonList(CertificateTools.wrapJavaCert(pki.caCert)));

			IX509Certificate inside = CertificateTools.wrapJavaCert(pki.issue(new X500Name("C=DE,O=Test,CN=Inside"),
					new GeneralNames(new GeneralName(GeneralName.dNSName, "www.good.example")), false, null));
			IX509Certificate otherOrganization = CertificateTools.wrapJavaCert(pki.issue(
					new X500Name("C=DE,O=Other,CN=Outside"), null, false, null));
			IX509Certificate excludedHost = CertificateTools.wrapJavaCert(pki.issue(
					new X500Name("C=DE,O=Test,CN=Excluded"),
					new GeneralNames(new GeneralName(GeneralName.dNSName, "www.evil.example")), false, null));

			IVSCertificatePath insidePath = context.getCertificatePathBuilder().buildCertificatePath(inside, params);
			assertTrue(insidePath.isValid(), insidePath::toString);
			assertFalse(context.getCertificatePathBuilder().buildCertificatePath(otherOrganization, params).isValid());
			assertFalse(context.getCertificatePathBuilder().buildCertificatePath(excludedHost, params).isValid());
		}
	}

}
