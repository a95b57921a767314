/*
 * Decides whether a certificate's key usage matches a set of required usage bits. Each usage has a
 * required value plus a check flag, and only checked usages take part in accept. The X509 setters
 * set both the value and the flag, while the plain check setters switch checking on or off without
 * touching the value. Filters come from the preset constants, from an existing CertificateUsage,
 * or from a usage name, and getName maps the flags back to such a name. Certificates that are not
 * public-key certificates have no usage and fail each active check that requires a bit, and also
 * fail any active CRL-sign check.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.reflect.ObjectCreationException;

public class CertificateUsageFilter implements IX509CertificateFilter {

	/**
	 * Configured in the static block below. Both require digital signature and non-repudiation and
	 * differ only in the qualified flag.
	 */
	final static public CertificateUsageFilter SIGNATURE_QUALIFIED = new CertificateUsageFilter();
	final static public CertificateUsageFilter SIGNATURE_WITH_NONREPUDIATION = new CertificateUsageFilter();

	static {
		SIGNATURE_QUALIFIED.setX509DigitalSignature(true);
		SIGNATURE_QUALIFIED.setX509NonRepudiation(true);
		SIGNATURE_QUALIFIED.setQualified(true);
		SIGNATURE_WITH_NONREPUDIATION.setX509DigitalSignature(true);
		SIGNATURE_WITH_NONREPUDIATION.setX509NonRepudiation(true);
		SIGNATURE_WITH_NONREPUDIATION.setQualified(false);
	}

	/**
	 * Copies only the bits that are set, so each set bit becomes an active check requiring true
	 * and unset bits stay unchecked, e.g. a usage with only keyEncipherment yields a filter that
	 * checks just that bit; qualified stays false.
	 */
	public static CertificateUsageFilter createFromCertificateUsage(
			CertificateUsage usage) {
		CertificateUsageFilter filter = new CertificateUsageFilter();
		if (usage.isX509CRLSign()) {
			filter.setX509CRLSign(true);
		}
		if (usage.isX509DataEncipherment()) {
			filter.setX509DataEncipherment(true);
		}
		if (usage.isX509DecipherOnly()) {
			filter.setX509DecipherOnly(true);
		}
		if (usage.isX509DigitalSignature()) {
			filter.setX509DigitalSignature(true);
		}
		if (usage.isX509EncipherOnly()) {
			filter.setX509EncipherOnly(true);
		}
		if (usage.isX509KeyAgreement()) {
			filter.setX509KeyAgreement(true);
		}
		if (usage.isX509KeyCertSign()) {
			filter.setX509KeyCertSign(true);
		}
		if (usage.isX509KeyEncipherment()) {
			filter.setX509KeyEncipherment(true);
		}
		if (usage.isX509NonRepudiation()) {
			filter.setX509NonRepudiation(true);
		}
		return filter;
	}

	/**
	 * Each name maps to a fixed combination, and 'qualified_signature' and 'signature_qualified'
	 * are synonyms. Setting a value to false still turns its check on, which getName relies on to
	 * tell the names apart. Any other name, including null, throws ObjectCreationException.
	 */
	public static CertificateUsageFilter createFromName(String name)
			throws ObjectCreationException {
		CertificateUsageFilter filter = new CertificateUsageFilter();
		if ("authentication_and_encryption".equals(name)) { //$NON-NLS-1$
			filter.setX509DigitalSignature(true);
			filter.setX509KeyEncipherment(true);
			return filter;
		}
		if ("encryption".equals(name)) { //$NON-NLS-1$
			filter.setX509KeyEncipherment(true);
			filter.setX509DataEncipherment(true);
			return filter;
		}
		if ("signature".equals(name)) { //$NON-NLS-1$
			filter.setX509DigitalSignature(true);
			return filter;
		}
		if ("signature_with_nonrepudiation".equals(name)) { //$NON-NLS-1$
			filter.setX509DigitalSignature(true);
			filter.setX509NonRepudiation(true);
			filter.setQualified(false);
			return filter;
		}
		if ("qualified_signature".equals(name)
				|| "signature_qualified".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
			filter.setX509DigitalSignature(true);
			filter.setX509NonRepudiation(true);
			filter.setQualified(true);
			return filter;
		}
		if ("signature_without_nonrepudiation".equals(name)) { //$NON-NLS-1$
			filter.setX509DigitalSignature(true);
			filter.setX509NonRepudiation(false);
			return filter;
		}
		if ("ca".equals(name)) { //$NON-NLS-1$
			filter.setX509KeyCertSign(true);
			return filter;
		}
		throw new ObjectCreationException("unsupported usage '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Read only by getName; accept never consults it.
	 */
	private boolean qualified = false;
	/**
	 * Whether accept looks at the matching usage bit; false until the matching X509 setter or
	 * check setter turns it on.
	 */
	private boolean checkCRLSign = false;
	private boolean checkDataEncipherment = false;
	private boolean checkDecipherOnly = false;
	private boolean checkDigitalSignature = false;
	/**
	 * Lax mode is on by default: a certificate with non-repudiation but no digital-signature bit
	 * still passes the digital-signature check.
	 */
	private boolean checkDigitalSignatureLax = true;
	private boolean checkEncipherOnly = false;
	private boolean checkKeyAgreement = false;
	private boolean checkKeyCertSign = false;
	private boolean checkKeyEncipherment = false;
	private boolean checkNonRepudiation = false;
	/**
	 * Required values for each usage; they count only while the matching check flag is on.
	 */
	private boolean x509CRLSign;
	private boolean x509DataEncipherment;
	private boolean x509DecipherOnly;
	private boolean x509DigitalSignature;
	private boolean x509EncipherOnly;
	private boolean x509KeyAgreement;
	private boolean x509KeyCertSign;
	private boolean x509KeyEncipherment;
	private boolean x509NonRepudiation;

	/**
	 * Tests each active check in turn and returns false at the first mismatch, or true if none
	 * fails; with no active check every certificate passes.
	 */
	@Override
	public boolean accept(IX509Certificate certificate) {
		// Stays null for certificates that are not public-key certificates, which makes each check
		// that needs a bit fail.
		CertificateUsage usage = null;
		if (certificate instanceof IX509PublicKeyCertificate) {
			usage = ((IX509PublicKeyCertificate) certificate)
					.getCertificateUsage();
		}
		// CRL signing is compared both ways: the bit must equal the required value, so requiring
		// false rejects certificates that have it, and a missing usage is rejected even then.
		if (isCheckCRLSign()) {
			if (usage == null) {
				return false;
			}
			if (isX509CRLSign() != usage.isX509CRLSign()) {
				return false;
			}
		}
		// The remaining bits are one-sided: requiring true demands the bit, while requiring false
		// accepts any certificate, e.g. data encipherment required false still passes a
		// certificate that has it.
		if (isCheckDataEncipherment()
				&& (isX509DataEncipherment() && (usage == null || !usage.isX509DataEncipherment()))) {
			return false;
		}
		if (isCheckDecipherOnly()
				&& (isX509DecipherOnly() && (usage == null || !usage.isX509DecipherOnly()))) {
			return false;
		}
		// Example: digital signature required and the certificate's usage has only nonRepudiation;
		// this passes in lax mode and fails once lax mode is switched off.
		if (isCheckDigitalSignature()) {
			if (isX509DigitalSignature()) {
				if (usage != null && usage.isX509DigitalSignature()) {
					// ok
				} else if (isCheckDigitalSignatureLax() && usage != null
						&& usage.isX509NonRepudiation()) {
					// ok, in lax mode non-repudiation is accepted in place of
					// digital signature
				} else {
					return false;
				}
			}
		}
		if (isCheckEncipherOnly()
				&& (isX509EncipherOnly() && (usage == null || !usage.isX509EncipherOnly()))) {
			return false;
		}
		if (isCheckKeyAgreement()
				&& (isX509KeyAgreement() && (usage == null || !usage.isX509KeyAgreement()))) {
			return false;
		}
		if (isCheckKeyCertSign()
				&& (isX509KeyCertSign() && (usage == null || !usage.isX509KeyCertSign()))) {
			return false;
		}
		if (isCheckKeyEncipherment()
				&& (isX509KeyEncipherment() && (usage == null || !usage.isX509KeyEncipherment()))) {
			return false;
		}
		if (isCheckNonRepudiation()
				&& (isX509NonRepudiation() && (usage == null || !usage.isX509NonRepudiation()))) {
			return false;
		}
		return true;
	}

	/**
	 * Filters built by createFromName get their name back, with 'qualified_signature' returning as
	 * 'signature_qualified'; e.g. for encryption neither signature check is on, so the later
	 * branch sees both encipherment bits and returns 'encryption'. Combinations no branch covers
	 * give 'unknown'.
	 */
	public String getName() {
		if (isCheckDigitalSignature()) {
			if (isCheckNonRepudiation()) {
				if (isX509NonRepudiation()) {
					if (isQualified()) {
						return "signature_qualified"; //$NON-NLS-1$
					} else {
						return "signature_with_nonrepudiation"; //$NON-NLS-1$
					}
				} else if (isX509DigitalSignature()) {
					return "signature_without_nonrepudiation"; //$NON-NLS-1$
				}
			} else {
				if (isX509DigitalSignature() && isX509KeyEncipherment()) {
					return "authentication_and_encryption"; //$NON-NLS-1$
				}
				if ((isX509DigitalSignature()) || isX509NonRepudiation()) {
					return "signature"; //$NON-NLS-1$
				}
			}
		}
		// Reached when the signature checks give no answer, e.g. digital signature checked but
		// required false; from here on the values are read without regard to their check flags.
		if (isX509NonRepudiation()) {
			if (isQualified()) {
				return "signature_qualified"; //$NON-NLS-1$
			} else {
				return "signature_with_nonrepudiation"; //$NON-NLS-1$
			}
		} else if (isX509DigitalSignature()) {
			return "signature_without_nonrepudiation"; //$NON-NLS-1$
		} else if (x509DataEncipherment && x509KeyEncipherment) {
			if (isX509DigitalSignature()) {
				return "authentication_and_encryption";
			} else {
				return "encryption";
			}
		} else if (x509CRLSign || x509KeyCertSign) {
			return "ca";
		}
		return "unknown";
	}

	public boolean isCheckCRLSign() {
		return checkCRLSign;
	}

	public boolean isCheckDataEncipherment() {
		return checkDataEncipherment;
	}

	public boolean isCheckDecipherOnly() {
		return checkDecipherOnly;
	}

	public boolean isCheckDigitalSignature() {
		return checkDigitalSignature;
	}

	public boolean isCheckDigitalSignatureLax() {
		return checkDigitalSignatureLax;
	}

	public boolean isCheckEncipherOnly() {
		return checkEncipherOnly;
	}

	public boolean isCheckKeyAgreement() {
		return checkKeyAgreement;
	}

	public boolean isCheckKeyCertSign() {
		return checkKeyCertSign;
	}

	public boolean isCheckKeyEncipherment() {
		return checkKeyEncipherment;
	}

	public boolean isCheckNonRepudiation() {
		return checkNonRepudiation;
	}

	public boolean isQualified() {
		return qualified;
	}

	public boolean isX509CRLSign() {
		return x509CRLSign;
	}

	public boolean isX509DataEncipherment() {
		return x509DataEncipherment;
	}

	public boolean isX509DecipherOnly() {
		return x509DecipherOnly;
	}

	public boolean isX509DigitalSignature() {
		return x509DigitalSignature;
	}

	public boolean isX509EncipherOnly() {
		return x509EncipherOnly;
	}

	public boolean isX509KeyAgreement() {
		return x509KeyAgreement;
	}

	public boolean isX509KeyCertSign() {
		return x509KeyCertSign;
	}

	public boolean isX509KeyEncipherment() {
		return x509KeyEncipherment;
	}

	@Override
	public boolean isX509NonRepudiation() {
		return x509NonRepudiation;
	}

	public void setCheckCRLSign(boolean checkCRLSign) {
		this.checkCRLSign = checkCRLSign;
	}

	public void setCheckDataEncipherment(boolean checkDataEncipherment) {
		this.checkDataEncipherment = checkDataEncipherment;
	}

	public void setCheckDecipherOnly(boolean checkDecipherOnly) {
		this.checkDecipherOnly = checkDecipherOnly;
	}

	public void setCheckDigitalSignature(boolean checkDigitalSignature) {
		this.checkDigitalSignature = checkDigitalSignature;
	}

	public void setCheckDigitalSignatureLax(boolean checkDigitalSignatureLax) {
		this.checkDigitalSignatureLax = checkDigitalSignatureLax;
	}

	public void setCheckEncipherOnly(boolean checkEencipherOnly) {
		this.checkEncipherOnly = checkEencipherOnly;
	}

	public void setCheckKeyAgreement(boolean checkKeyAgreement) {
		this.checkKeyAgreement = checkKeyAgreement;
	}

	public void setCheckKeyCertSign(boolean checkKeyCertSign) {
		this.checkKeyCertSign = checkKeyCertSign;
	}

	public void setCheckKeyEncipherment(boolean checkKeyEncipherment) {
		this.checkKeyEncipherment = checkKeyEncipherment;
	}

	public void setCheckNonRepudiation(boolean checkNonRepudiation) {
		this.checkNonRepudiation = checkNonRepudiation;
	}

	public void setQualified(boolean qualified) {
		this.qualified = qualified;
	}

	/**
	 * Each X509 setter also switches the matching check on, even when it sets false; to clear a
	 * check afterwards, use the plain check setter.
	 */
	public void setX509CRLSign(boolean x509crlSign) {
		this.checkCRLSign = true;
		this.x509CRLSign = x509crlSign;
	}

	public void setX509DataEncipherment(boolean x509DataEncipherment) {
		this.checkDataEncipherment = true;
		this.x509DataEncipherment = x509DataEncipherment;
	}

	public void setX509DecipherOnly(boolean x509DecipherOnly) {
		this.checkDecipherOnly = true;
		this.x509DecipherOnly = x509DecipherOnly;
	}

	public void setX509DigitalSignature(boolean x509DigitalSignature) {
		this.checkDigitalSignature = true;
		this.x509DigitalSignature = x509DigitalSignature;
	}

	public void setX509EncipherOnly(boolean x509EncipherOnly) {
		this.checkEncipherOnly = true;
		this.x509EncipherOnly = x509EncipherOnly;
	}

	public void setX509KeyAgreement(boolean x509KeyAgreement) {
		this.checkKeyAgreement = true;
		this.x509KeyAgreement = x509KeyAgreement;
	}

	public void setX509KeyCertSign(boolean x509KeyCertSign) {
		this.checkKeyCertSign = true;
		this.x509KeyCertSign = x509KeyCertSign;
	}

	public void setX509KeyEncipherment(boolean x509KeyEncipherment) {
		this.checkKeyEncipherment = true;
		this.x509KeyEncipherment = x509KeyEncipherment;
	}

	public void setX509NonRepudiation(boolean x509NonRepudiation) {
		this.checkNonRepudiation = true;
		this.x509NonRepudiation = x509NonRepudiation;
	}

	/**
	 * Lists the checked usages, not their required values, each followed by a space; an empty
	 * string means no check is active.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (isCheckCRLSign()) {
			sb.append("cRLSign "); //$NON-NLS-1$
		}
		if (isCheckDataEncipherment()) {
			sb.append("dataEncipherment "); //$NON-NLS-1$
		}
		if (isCheckDecipherOnly()) {
			sb.append("decipherOnly "); //$NON-NLS-1$
		}
		if (isCheckDigitalSignature()) {
			sb.append("digitalSignature "); //$NON-NLS-1$
		}
		if (isCheckEncipherOnly()) {
			sb.append("encipherOnly "); //$NON-NLS-1$
		}
		if (isCheckKeyAgreement()) {
			sb.append("keyAgreement "); //$NON-NLS-1$
		}
		if (isCheckKeyCertSign()) {
			sb.append("keyCertSign "); //$NON-NLS-1$
		}
		if (isCheckKeyEncipherment()) {
			sb.append("keyEncipherment "); //$NON-NLS-1$
		}
		if (isCheckNonRepudiation()) {
			sb.append("nonRepudiation "); //$NON-NLS-1$
		}
		return sb.toString();
	}

}
