/*
 * Fills a certificate content structure from the X.509 certificate held by a certificate
 * validation state. It sets the version, serial number, signature algorithm name, issuer and
 * subject names, validity period and extensions. The extensions come from a nested builder run
 * through delegateBuild, so they share this builder's validation object context.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.evr.v1_2.CertificateContentType;
import de.obvara.evr.v1_2.ExtensionsType;
import de.obvara.evr.v1_2.ValidityPeriodType;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.validation.IVSCertificate;

import java.math.BigInteger;
import java.util.function.Predicate;

class CertificateContentBuilder extends AbstractBuilder<CertificateContentType> {

	private final IVSCertificate certificateState;

	public CertificateContentBuilder(ValidationReportBuilderContext context, IVSCertificate certificateState) {
		super(context);
		this.certificateState = certificateState;
	}

	@Override
	public CertificateContentType build() throws BuilderException {
		CertificateContentType certificateContent = EVR12F.createCertificateContentType();
		certificateContent.setVersion(createVersion());
		certificateContent.setSerialNumber(getCertificate().getSerialNumber());
		certificateContent.setSignatureAlgorithm(createSignatureAlgorithm());
		certificateContent.setIssuer(getCertificate().getIssuerX500Principal().toString());
		certificateContent.setSubject(getCertificate().getSubjectX500Principal().toString());
		certificateContent.setValidityPeriod(createValidityPeriod());
		certificateContent.setExtensions(createExtensions());
		return certificateContent;
	}

	private ExtensionsType createExtensions() throws BuilderException {
		return delegateBuild(new ExtensionsBuilder(getContext(), getCertificate(), certificateState));
	}

	private String createSignatureAlgorithm() {
		// Maps the certificate's signature algorithm OID to a library algorithm name. Apart from
		// the RSASSA-PSS case, it derives the JCA encryption and digest names from the OID and
		// searches for an algorithm that matches them. It returns null when the search finds none.
		String sigAlgOID = getCertificate().getSigAlgOID();
		// RSASSA-PSS carries its digest in parameters, not in the OID
		if ("1.2.840.113549.1.1.10".equals(sigAlgOID)) {
			return SignatureAlgorithm.ALG_RSASSA_PSS.getName();
		}
		String jcaEnc = SignatureAlgorithm.getEncryptionAlgorithmName(sigAlgOID);
		String jcaDigest = SignatureAlgorithm.getHashAlgorithmName(getCertificate().getSigAlgOID());
		// Each predicate compares one of the JCA names against a candidate; the raw Predicate
		// array is why the casts to SignatureAlgorithm are needed.
		SignatureAlgorithm algorithm = XMLDSigTools.searchSignatureAlgorithm(new Predicate[] { alg -> {
			return jcaEnc.equals(((SignatureAlgorithm) alg).getEncryptionAlgorithm().getName());
		}, alg -> {
			return jcaDigest.equals(((SignatureAlgorithm) alg).getDigestAlgorithm().getName());
		} });
		return algorithm == null ? null : algorithm.getName();
	}

	private ValidityPeriodType createValidityPeriod() throws BuilderException {
		ValidityPeriodType validityPeriod = EVR12F.createValidityPeriodType();
		// A null date becomes a null calendar value, and converted values carry the JVM default
		// zone offset.
		validityPeriod.setNotAfter(toXMLGregorianCalender(getCertificate().getNotAfter()));
		validityPeriod.setNotBefore(toXMLGregorianCalender(getCertificate().getNotBefore()));
		return validityPeriod;
	}

	private BigInteger createVersion() {
		// Wraps the certificate's integer version as the BigInteger that the schema type expects.
		return BigInteger.valueOf(getCertificate().getVersion());
	}

	protected IX509Certificate getCertificate() {
		return certificateState.getX509Certificate();
	}

}
