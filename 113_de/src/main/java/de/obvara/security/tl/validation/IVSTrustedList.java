package de.obvara.security.tl.validation;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;

/**
 * The result of the validation of a trustedList.
 * 
 */
public interface IVSTrustedList extends IValidationState {

	/**
	 * Sub-states for the list's own signature and for its next update date.
	 */
	public IVSSignatureContainer getSignatureState();

	public IValidationState getValidityPeriodState();

}
