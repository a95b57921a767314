package de.obvara.tools.validation;

/**
 * Base for validators: {@link #validate(Object)} collects the notices of
 * {@link #basicValidate(ValidationResult, Object)} in a new {@link ValidationResult}.
 * 
 * @param <T>
 *            The type of the targets
 */
public abstract class CommonValidator<T> implements IValidator<T> {

	protected CommonValidator() {
		super();
	}

	/**
	 * Add the notices for <code>target</code> to <code>result</code>; adds none by default.
	 */
	protected void basicValidate(ValidationResult result, T target) {
	}

	@Override
	public IValidationResult validate(T target) {
		// A new result for each call, so the validator keeps no state; it records the target even
		// if null.
		ValidationResult result = new ValidationResult(target);
		basicValidate(result, target);
		return result;
	}

}
