/*
 * Fallback node that DefaultStateNodeFactory creates when no adapter supplies a factory; it only
 * fixes getDefaultName and inherits everything else.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationState;

public class DefaultStateNode extends SignatureBasedStateNode {

	public DefaultStateNode(IValidationState state) {
		super(state);
	}

	public DefaultStateNode(String message, IValidationState state) {
		super(message, state);
	}

	@Override
	protected String getDefaultName() {
		return ""; //$NON-NLS-1$
	}
}
