/*
 * Checks a public-key certificate for a weak signature algorithm according to a Common PKI
 * profile. The profile starts as QES_SigG and can be replaced by configure or setCommonPkiProfile.
 * The work happens in validate, which hands the profile and the certificate to AlgorithmTools;
 * basicValidate adds nothing.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.validation.CommonValidator;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

public class CertificateSignatureAlgorithmValidator extends CommonValidator<IX509PublicKeyCertificate> {

	private CommonPKIProfile commonPkiProfile = CommonPKIProfile.QES_SigG;


	public CertificateSignatureAlgorithmValidator() {
	}

	@Override
	protected void basicValidate(ValidationResult result, IX509PublicKeyCertificate target) {
	}

	public void configure(IElement elCertSigAlg) {
		// The profile looked up from the "pkiProfile" attribute replaces the current profile;
		// without the attribute the current profile stays.
		String profileId = elCertSigAlg.attributeValue("pkiProfile", null);
		if (profileId != null) {
			commonPkiProfile = CommonPKIProfile.META.getItemOrDefault(profileId);
		}
	}
	

	public CommonPKIProfile getCommonPkiProfile() {
		return commonPkiProfile;
	}

	/**
	 * Returns the same field as getCommonPkiProfile; validate reads the profile through this
	 * accessor.
	 */
	public CommonPKIProfile getCommonPKIProfile() {
		return commonPkiProfile;
	}

	public void setCommonPkiProfile(CommonPKIProfile commonPkiProfile) {
		this.commonPkiProfile = commonPkiProfile;
	}


	@Override
	public IValidationResult validate(IX509PublicKeyCertificate target) {
		// A null certificate goes to the inherited validate instead of the algorithm check.
		if (target != null) {
			CommonPKIProfile profile = getCommonPKIProfile();
			return AlgorithmTools.checkForWeakSignatureAlgorithm(profile, target);
		} else {
			return super.validate(target);
		}
	}
}
