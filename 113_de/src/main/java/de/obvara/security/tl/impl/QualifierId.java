package de.obvara.security.tl.impl;

import java.util.Arrays;

/**
 * The known URIs of the <b>QualifierType</b> elements in the qualifications
 * extension.
 * 
 * 
 */
public enum QualifierId {

	/**
	 * Qualified certificates issued by the service are supported by a secure
	 * signature creation device (SSCD).
	 */
	QCWithSSCD("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/QCWithSSCD"),

	/**
	 * Qualified certificates issued by the service are not supported by a
	 * secure signature creation device (SSCD).
	 */
	QCNoSSCD("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/QCNoSSCD"),

	/**
	 * The SSCD status of the qualified certificates is indicated in the
	 * certificates.
	 */
	QCSSCDStatusAsInCert("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/QCSSCDStatusAsInCert"),

	/**
	 * Qualified certificates issued by the service are supported by a
	 * qualified signature creation device (QSCD).
	 */
	QCWithQSCD("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/QCWithQSCD"),

	/**
	 * Qualified certificates issued by the service are not supported by a
	 * qualified signature creation device (QSCD).
	 */
	QCNoQSCD("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/QCNoQSCD"),

	/**
	 * The QSCD status of the qualified certificates is indicated in the
	 * certificates.
	 */
	QCQSCDStatusAsInCert("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/QCQSCDStatusAsInCert"),

	/**
	 * The QSCD holding the private key is managed by the QTSP on behalf of the
	 * end-user.
	 */
	QCQSCDManagedOnBehalf("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/QCQSCDManagedOnBehalf"),

	/**
	 * Qualified certificates issued by the service are issued to legal
	 * persons.
	 */
	QCForLegalPerson("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/QCForLegalPerson"),

	/**
	 * Qualified certificates issued by the service are for electronic
	 * signatures.
	 */
	QCForESig("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/QCForESig"),

	/**
	 * Qualified certificates issued by the service are for electronic seals.
	 */
	QCForESeal("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/QCForESeal"),

	/**
	 * Qualified certificates issued by the service are for website
	 * authentication.
	 */
	QCForWSA("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/QCForWSA"),

	/**
	 * Certificates issued by the service are not to be considered qualified.
	 */
	NotQualified("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/NotQualified"),

	/**
	 * The qualification is given by the QCStatement found in the certificates.
	 */
	QCStatement("http://uri.etsi.org/TrstSvc/TrustedList/SvcInfoExt/QCStatement"),

	/**
	 * Not (yet) a supported QualifierId.
	 */
	Other("");

	/**
	 * Set once per constant in the constructor and never reassigned in this enum.
	 */
	private String uri;

	/**
	 * Scans the constants in declaration order with an exact, case-sensitive String.equals. Null
	 * or any unlisted URI falls back to Other, so callers cannot tell an unknown qualifier from a
	 * missing one. Example: ".../SvcInfoExt/QCWithSSCD" gives QCWithSSCD, while the same URI with
	 * a trailing slash or different letter case gives Other.
	 */
	public static QualifierId ofUri(String uri) {
		return Arrays.stream(QualifierId.values()).filter(e -> e.getUri().equals(uri)).findFirst().orElse(Other);
	}

	private QualifierId(String uri) {
		this.uri = uri;
	}

	/**
	 * Returns the exact string that ofUri compares against, so changing a constant's URI changes
	 * which documents match it.
	 */
	public String getUri() {
		return uri;
	}
}
