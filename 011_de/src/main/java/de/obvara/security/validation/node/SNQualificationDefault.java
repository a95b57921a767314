/*
 * Concrete qualification node with no overrides, for qualification states that need only the
 * inherited icon, label and messages.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNQualificationDefault extends SNQualification {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNQualificationDefault(IValidationState state) {
		super(state);
	}

	public SNQualificationDefault(String name, IValidationState state) {
		super(name, state);
	}

}
