/*
 * Pairs a name with a validation state so that one aspect of a validation can be reported and
 * printed. The factories build it from a given name, from a class's fully qualified name through
 * Class.getName, or with a fresh VSDefault state for a name that has no result.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationAspect;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.string.IPrettyPrintable;
import de.obvara.tools.string.PrettyPrinter;

public class ValidationAspect implements IValidationAspect, IPrettyPrintable {

	public static IValidationAspect undefined(String name) {
		return new ValidationAspect(name, new VSDefault());
	}

	public static IValidationAspect with(Class<?> clazz, IValidationState state) {
		return new ValidationAspect(clazz.getName(), state);
	}

	public static IValidationAspect with(String name, IValidationState state) {
		return new ValidationAspect(name, state);
	}

	private String name;

	private IValidationState state;

	public ValidationAspect(String name, IValidationState state) {
		this.name = name;
		this.state = state;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public IValidationState getState() {
		return this.state;
	}

	public void toString(PrettyPrinter printer) {
		printer.appendMember("name", getName(), null);
		printer.appendMember("state", getState(), null);
	}

}
