package de.obvara.asn1.x509;

/**
 * A certificate of a kind this model does not know (for example the "other" choice of a CMS
 * CertificateChoices); its structure is kept as is.
 */
public class UnknownCertificate extends CommonCertificate {

	/**
	 * Adds nothing to the common certificate factory but the created type.
	 */
	static public class Factory extends CommonCertificate.Factory<UnknownCertificate> {
	}

	public static final Factory FACTORY = new Factory();

	public UnknownCertificate() {
		super();
	}

}
