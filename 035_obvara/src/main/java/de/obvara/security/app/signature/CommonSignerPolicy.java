/*
 * Checks a signer against configurable certificate rules. Only the first certificate of its path,
 * which CommonSigner.getCertificate also returns as the signer's certificate, is passed to a
 * signature-algorithm validator and a validity-period validator. Their notices are collected into
 * one result. Both validators always exist, and configure changes only those whose child element
 * appears under an optional validator element.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.CommonApplicationPolicy;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CertificatePeriodValidator;
import de.obvara.security.certificate.common.CertificateSignatureAlgorithmValidator;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

public class CommonSignerPolicy extends CommonApplicationPolicy<ISigner> {

	private final CertificatePeriodValidator certPeriodValidator = new CertificatePeriodValidator();

	private final CertificateSignatureAlgorithmValidator certSigAlgValidator = new CertificateSignatureAlgorithmValidator();

	public CommonSignerPolicy(CommonDeviceProvider<?> deviceProvider) {
		super(deviceProvider);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Without a validator element, or without one of its children, the affected validator
		// keeps the state it was constructed with.
		IElement elValidator = element.element("validator");
		if (elValidator != null) {
			IElement elCertPeriod = elValidator.element("certificatePeriod");
			if (elCertPeriod != null) {
				certPeriodValidator.configure(elCertPeriod);
			}
			IElement elCertSigAlg = elValidator.element("certificateSignatureAlgorithm");
			if (elCertSigAlg != null) {
				certSigAlgValidator.configure(elCertSigAlg);
			}
		}
	}

	@Override
	public IValidationResult validate(ISigner target) {
		ValidationResult result = new ValidationResult(target);
		IX509PublicKeyCertificate[] certs = target.getCertificatePath();
		// A null or empty path yields a result with no notices, so a signer without a certificate
		// gets no finding here; certificates further up the path are never checked.
		if (certs != null && certs.length > 0) {
			IX509PublicKeyCertificate cert = certs[0];
			// check signature algorithm
			result.addNotices(certSigAlgValidator.validate(cert));
			// check certificate period
			result.addNotices(certPeriodValidator.validate(cert));
		}
		return result;
	}
}
