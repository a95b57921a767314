/*
 * A crypto validation state that adds no fields of its own. Its constructors only pass the target
 * and state code on to CommonValidationState, and the int-only form leaves the target null.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSCrypto;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;

public class VSCrypto extends CommonValidationState implements IVSCrypto {

	public VSCrypto() {
		super();
	}

	public VSCrypto(int state) {
		super(null, state);
	}

	public VSCrypto(IValidationState state) {
		super(state);
	}

	public VSCrypto(IValidationTarget validationTarget) {
		super(validationTarget);
	}

	public VSCrypto(IValidationTarget validationTarget, int state) {
		super(validationTarget, state);
	}

}
