/*
 * A generic validation state with no target. VSCertificate uses it as the fallback validity period
 * state. The factories build an invalid or unknown state and add one message: IMessage and String
 * inputs are wrapped as error messages, while an IValidationMessage is added unchanged.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.IMessage;

public class VSDefault extends CommonValidationState {

	public static CommonValidationState createInvalid(IMessage message) {
		VSDefault state = new VSDefault(STATE_INVALID);
		state.addMessage(ValidationMessage.createError(message));
		return state;
	}

	public static CommonValidationState createInvalid(IValidationMessage message) {
		VSDefault state = new VSDefault(STATE_INVALID);
		state.addMessage(message);
		return state;
	}

	public static CommonValidationState createInvalid(String message) {
		VSDefault state = new VSDefault(STATE_INVALID);
		state.addMessage(ValidationMessage.createError(message));
		return state;
	}

	public static CommonValidationState createUnknown(IMessage message) {
		VSDefault state = new VSDefault(STATE_UNKNOWN);
		// An unknown state built from an IMessage or String still gets its message at error level,
		// the same as the invalid factories.
		state.addMessage(ValidationMessage.createError(message));
		return state;
	}

	public static CommonValidationState createUnknown(IValidationMessage message) {
		VSDefault state = new VSDefault(STATE_UNKNOWN);
		state.addMessage(message);
		return state;
	}

	public static CommonValidationState createUnknown(String message) {
		VSDefault state = new VSDefault(STATE_UNKNOWN);
		state.addMessage(ValidationMessage.createError(message));
		return state;
	}

	public VSDefault() {
		// The cast selects the target constructor rather than the copy constructor, so the state
		// has neither a target nor copied data.
		super((IValidationTarget) null);
	}

	public VSDefault(int state) {
		super((IValidationTarget) null, state);
	}
}
