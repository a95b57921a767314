package de.obvara.security.validation;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.IX509Certificate;

import java.util.Date;

public interface IVSCertificate extends IValidationState {

	/**
	 * Per-certificate sub-states, each covering one part of the certificate check.
	 */
	public IVSCertificatePath getCertificatePathState();

	public IVSCRL getCRLState();

	public IVSOCSP getOCSPState();

	public IVSQualificationCertificate getQcState();

	/**
	 * After a validation run, the "effective" reference date. This is either
	 * the validation time or the signing time (if known).
	 * 
	 * @return The reference date
	 */
	public Date getReferenceDate();

	public IVSSignature getSignatureState();

	/**
	 * Trust base the certificate was checked against.
	 */
	public ITrustBase getTrustBase();

	public IValidationState getValidityPeriodState();

	public IX509Certificate getX509Certificate();
}
