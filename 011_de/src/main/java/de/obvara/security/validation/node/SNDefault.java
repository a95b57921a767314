/*
 * Generic state node for any validation state that has no more specific node type; it uses the
 * quill icon and an empty default name.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationState;

public class SNDefault extends CommonStateNode {

	public SNDefault(IValidationState state) {
		super(state);
	}

	public SNDefault(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "quill";
	}

	@Override
	protected String getDefaultName() {
		return "";
	}

}
