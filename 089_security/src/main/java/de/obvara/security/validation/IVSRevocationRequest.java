package de.obvara.security.validation;

import java.util.Date;

public interface IVSRevocationRequest extends IValidationState {

	/**
	 * CRLReason indicates that it is unspecified.
	 */
	public final static int REASON_UNSPECIFIED = 0;

	/**
	 * CRLReason representing key compromise.
	 */
	public final static int REASON_KEY_COMPROMISE = 1;

	/**
	 * CRLReason representing CA compromise.
	 */
	public final static int REASON_CA_COMPROMISE = 2;

	/**
	 * CRLReason representing affiliation changed.
	 */
	public final static int REASON_AFFILIATION_CHANGED = 3;

	/**
	 * CRLReason representing certificate superceding.
	 */
	public final static int REASON_SUPERSEDED = 4;

	/**
	 * CRLReason representing cessation of operation.
	 */
	public final static int REASON_CESSATION_OF_OPERATION = 5;

	/**
	 * CRLReason representing certificate hold.
	 */
	public final static int REASON_CERTIFICATE_HOLD = 6;

	/**
	 * CRLReason describing removal from CRL.
	 */
	public final static int REASON_REMOVE_FROM_CRL = 8;

	/**
	 * CRLReason representing privilege withdrawn.
	 */
	public final static int REASON_PRIVILEGE_WITHDRAWN = 9;

	/**
	 * CRLReason representing AA compromise.
	 */
	public final static int REASON_AA_COMPROMISE = 10;

	public IVSCertificate getCertificateState();

	/**
	 * 
	 * @return the origin the {@link IVSRevocationRequest} came from
	 */
	public IOrigin getOrigin();

	/**
	 * 
	 * @return the revocation date
	 */
	public Date getRevocationDate();

	public int getRevocationReason();

	/**
	 * Text form of the revocation reason.
	 */
	public String getRevocationReasonAsString();

	/**
	 * 
	 * @return the state of the revoked certificate
	 */
	public String getRevocationState();

	/**
	 * State of the signature on the revocation data itself.
	 */
	public IVSSignature getSignatureState();
}
