package de.obvara.security.validation;

/**
 * The validation aspect represents the checked parameter of the signature.
 * <p>
 * Aspects might be policies, algorithms, etc..
 * 
 */
public interface IValidationAspect {

	/**
	 * 
	 * @return the name of the aspect
	 */
	public String getName();

	/**
	 * 
	 * @return the {@link IValidationState} of the aspect
	 */
	public IValidationState getState();
}
