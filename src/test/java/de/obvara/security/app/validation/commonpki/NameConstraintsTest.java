package de.obvara.security.app.validation.commonpki;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyConstraints;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The name constraints of a CA restrict the subject and alternative names of the certificates
 * below it; its policy constraints are read along the path.
 */
class NameConstraintsTest {

	@AfterAll
	static void resetContext() {
		// offlineContext installs a global current context in each test; this clears it after the
		// class.
		ValidationContext.setCurrent(null);
	}

	/**
	 * The current validation context, with no CRL or OCSP lookups.
	 */
	private static IValidationContext offlineContext() {
		IArgs args = Args.create();
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_CRL, false);
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_OCSP, false);
		IValidationContext context = CommonPKIValidationContextFactory.get().createValidationContext(args);
		ValidationContext.setCurrent(context);
		return context;
	}

	@Test
	void namesOutsideThePermittedOrInsideTheExcludedSubtreesInvalidateThePath() throws Exception {
		new BouncyCastleProviderInstaller().install();
		// The root permits directory names under C=DE,O=Test and excludes the DNS subtree
		// evil.example. There is no permitted DNS subtree, so any DNS name outside the excluded
		// one passes.
		NameConstraints constraints = new NameConstraints(
				new GeneralSubtree[] { new GeneralSubtree(new GeneralName(new X500Name("C=DE,O=Test"))) },
				new GeneralSubtree[] { new GeneralSubtree(new GeneralName(GeneralName.dNSName, "evil.example")) });
		try (TestPki pki = new TestPki(constraints)) {
			IValidationContext context = offlineContext();
			ValidationParameters params = new ValidationParameters();
			params.setTrustedCerts(Collections.singletonList(CertificateTools.wrapJavaCert(pki.caCert)));

			// These subjects list C and O first, in the order of the permitted subtree, because a
			// directory name subtree matches the leading RDNs of a name.
			IX509Certificate inside = CertificateTools.wrapJavaCert(pki.issue(new X500Name("C=DE,O=Test,CN=Inside"),
					new GeneralNames(new GeneralName(GeneralName.dNSName, "www.good.example")), false, null));
			// Fails the permitted directory name subtree through its organization.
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

	/**
	 * Constraints permitting exactly the given DNS subtrees and excluding none.
	 */
	private static NameConstraints permittedDNS(String... names) {
		GeneralSubtree[] subtrees = new GeneralSubtree[names.length];
		for (int i = 0; i < names.length; i++) {
			subtrees[i] = new GeneralSubtree(new GeneralName(GeneralName.dNSName, names[i]));
		}
		return new NameConstraints(subtrees, null);
	}

	/**
	 * A certificate signed with issuerKeys under the issuer's subject, valid from one minute back
	 * for one day. With subCaConstraints it is a CA carrying them as critical name constraints,
	 * and dns is ignored. Without them it is an end entity whose only alternative name is dns.
	 */
	private static X509Certificate issue(X509Certificate issuer, KeyPair issuerKeys, String subject,
			PublicKey key, NameConstraints subCaConstraints, String dns) throws Exception {
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder builder = new X509v3CertificateBuilder(
				X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded()), BigInteger.valueOf(now),
				new Date(now - 60000), new Date(now + 86400000), new X500Name(subject),
				SubjectPublicKeyInfo.getInstance(key.getEncoded()));
		if (subCaConstraints != null) {
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
			builder.addExtension(Extension.nameConstraints, true, subCaConstraints);
		} else {
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
			builder.addExtension(Extension.subjectAlternativeName, false,
					new GeneralNames(new GeneralName(GeneralName.dNSName, dns)));
		}
		return new JcaX509CertificateConverter().getCertificate(builder.build(
				new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate())));
	}

	/**
	 * The permitted DNS subtrees of one CA are a union, those of a CA and its sub CA an
	 * intersection: disjoint ones permit no name.
	 */
	@Test
	void permittedNamesOfSuccessiveCasAreIntersected() throws Exception {
		new BouncyCastleProviderInstaller().install();
		try (TestPki pki = new TestPki(permittedDNS("good.example", "other.example"))) {
			IValidationContext context = offlineContext();
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			// other.example is permitted by both the root and the sub CA. third.example is
			// permitted only by the sub CA, so its intersection is empty.
			for (String domain : new String[] { "other.example", "third.example" }) {
				KeyPair subCaKeys = generator.generateKeyPair();
				X509Certificate subCa = issue(pki.caCert, pki.caKeys, "CN=Sub CA " + domain + ",O=Test,C=DE",
						subCaKeys.getPublic(), permittedDNS(domain), null);
				X509Certificate host = issue(subCa, subCaKeys, "CN=Host,O=Test,C=DE",
						generator.generateKeyPair().getPublic(), null, "www." + domain);
				ValidationParameters params = new ValidationParameters();
				params.setTrustedCerts(Collections.singletonList(CertificateTools.wrapJavaCert(pki.caCert)));
				// The sub CA is not trusted. Passing it as an additional certificate lets the
				// builder find the middle link of the path.
				params.setAdditionalCerts(Collections.singletonList(CertificateTools.wrapJavaCert(subCa)));
				IVSCertificatePath path = context.getCertificatePathBuilder()
						.buildCertificatePath(CertificateTools.wrapJavaCert(host), params);
				assertEquals("other.example".equals(domain), path.isValid(), path::toString);
			}
		}
	}

	@Test
	void policyConstraintsOfTheRootLeaveThePathValid() throws Exception {
		new BouncyCastleProviderInstaller().install();
		// Both counts are zero and the issued certificate carries no policies. The path therefore
		// stays valid only while the root's own policy constraints are not applied to the
		// certificates below it.
		try (TestPki pki = new TestPki(null, new PolicyConstraints(BigInteger.ZERO, BigInteger.ZERO))) {
			IValidationContext context = offlineContext();
			ValidationParameters params = new ValidationParameters();
			params.setTrustedCerts(Collections.singletonList(CertificateTools.wrapJavaCert(pki.caCert)));

			IX509Certificate certificate = CertificateTools.wrapJavaCert(pki.issue("Policy", false));
			IVSCertificatePath path = context.getCertificatePathBuilder().buildCertificatePath(certificate, params);
			assertTrue(path.isValid(), path::toString);
		}
	}

}
