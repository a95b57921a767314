package de.obvara.security.standard.validation;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IValidationTarget;

public class VSCRLRequest extends VSRevocationRequest implements
		IVSCRLRequest {

	public VSCRLRequest(IX509CRL crl, int validity) {
		// Wraps the CRL as the validation target, so getCRL returns it again.
		super(new DefaultValidationTarget(crl), validity);
	}

	public VSCRLRequest(IX509CRL crl) {
		super(new DefaultValidationTarget(crl));
	}

	public VSCRLRequest() {
		// The cast selects the target constructor; getCRL then returns null.
		super((IValidationTarget) null);
	}

	public VSCRLRequest(int validity) {
		super(null, validity);
	}

	/**
	 * The basic target could be specified as a instance of {@link IX509CRL} in
	 * the {@link IValidationTarget}.
	 */
	@Override
	public IX509CRL getCRL() {
		if (getValidationTarget() == null) {
			return null;
		}
		// Throws a ClassCastException if the target was set to something other than a CRL.
		return (IX509CRL) getValidationTarget().getImpl();
	}

	/**
	 * Set the CRL to be validated
	 * 
	 * @param crl
	 * 
	 * @see #getCRL()
	 */
	public void setCRL(IX509CRL crl) {
		setValidationTarget(new DefaultValidationTarget(crl));
	}

}
