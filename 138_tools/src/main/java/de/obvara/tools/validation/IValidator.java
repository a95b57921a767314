package de.obvara.tools.validation;

/**
 * Validates targets.
 * 
 * @param <T>
 *            The type of the targets
 */
public interface IValidator<T> {

	/**
	 * A result with no notices means hasError and hasWarning both return false.
	 */
	public IValidationResult validate(T target);

}
