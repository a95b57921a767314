package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSAdESLTV;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;

/**
 * Validation state for long-term validation; constructors only forward to the common state.
 */
public class VSAdESLTV extends CommonValidationState implements IVSAdESLTV {

	/**
	 * Construct an instance with unspecified initial {@link #getValidity()}.
	 * 
	 * 
	 * @see IValidationState#VALIDITY_UNSPECIFIED
	 */
	public VSAdESLTV() {
		super();
	}

	/**
	 * Construct an instance with a specific initial
	 * {@link IValidationState#getValidity()}.
	 * 
	 * @param validity
	 * 
	 * @see IValidationState#VALIDITY_FALSE
	 * @see IValidationState#VALIDITY_IMPLIED
	 * @see IValidationState#VALIDITY_TRUE
	 * @see IValidationState#VALIDITY_UNSPECIFIED
	 * @see IValidationState#VALIDITY_UNTESTED
	 */
	public VSAdESLTV(int validity) {
		// Null target with an explicit validity.
		super(null, validity);
	}

	/**
	 * Construct an instance from an existing one.
	 * 
	 * @param other
	 */
	public VSAdESLTV(IValidationState other) {
		super(other);
	}

	/**
	 * Construct an instance for a specific {@link IValidationTarget}.
	 * 
	 * @param validationTarget
	 */
	public VSAdESLTV(IValidationTarget validationTarget) {
		super(validationTarget);
	}

	public VSAdESLTV(IValidationTarget validationTarget, int validity) {
		super(validationTarget, validity);
	}

}
