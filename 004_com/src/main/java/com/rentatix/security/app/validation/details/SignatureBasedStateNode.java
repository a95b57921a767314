/*
 * Abstract StateNode that passes its constructor arguments through and fixes the tree icon to the
 * quill image for every subclass.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationState;

public abstract class SignatureBasedStateNode extends StateNode {

	public SignatureBasedStateNode(IValidationState state) {
		super(state);
	}

	public SignatureBasedStateNode(String text, IValidationState state) {
		super(text, state);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/quill";
	}

}
