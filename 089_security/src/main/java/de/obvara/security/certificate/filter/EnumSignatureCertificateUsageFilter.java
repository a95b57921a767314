/*
 * Declares the signature-usage choices as enumeration items whose ids are names that
 * CertificateUsageFilter.createFromName accepts, with signature_with_nonrepudiation marked as the
 * default.
 */
package de.obvara.security.certificate.filter;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

public class EnumSignatureCertificateUsageFilter extends EnumItem {

	final static public EnumMeta<EnumSignatureCertificateUsageFilter> META = getMeta(EnumSignatureCertificateUsageFilter.class);

	final static public EnumSignatureCertificateUsageFilter SIGNATURE = new EnumSignatureCertificateUsageFilter(
			"signature");

	final static public EnumSignatureCertificateUsageFilter SIGNATURE_WITHOUT_NONREPUDIATION = new EnumSignatureCertificateUsageFilter(
			"signature_without_nonrepudiation");

	final static public EnumSignatureCertificateUsageFilter SIGNATURE_WITH_NONREPUDIATION = new EnumSignatureCertificateUsageFilter(
			"signature_with_nonrepudiation");

	final static public EnumSignatureCertificateUsageFilter CA = new EnumSignatureCertificateUsageFilter(
			"ca");

	static {
		// Static initializers run in textual order, so the item fields above already hold their
		// objects when the default is set.
		SIGNATURE_WITH_NONREPUDIATION.setDefault();
	}

	protected EnumSignatureCertificateUsageFilter(String id) {
		super(id);
	}

}
