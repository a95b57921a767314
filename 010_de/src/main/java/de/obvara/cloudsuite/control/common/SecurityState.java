/*
 * A named state that takes its text from the package message bundle, using keys built from its id.
 * For example, id "valid" gives the label key "SecurityState.valid.label" and the icon
 * "icons/securitystate_valid". The tip repeats the label, the description adds a trailing newline,
 * and each is* check compares the id to one fixed string.
 */
package de.obvara.cloudsuite.control.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.state.AtomicState;

public class SecurityState extends AtomicState
		implements IPresentationSupport {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected SecurityState(String id) {
		super(id, (byte) 1);
	}

	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		String text;
		text = Msg.getString("SecurityState." + getId() + ".description");
		sb.append(text).append("\n");
		return sb.toString();
	}

	@Override
	public String getIconName() {
		return "icons/securitystate_" + getId();
	}

	@Override
	public String getLabel() {
		return Msg.getString("SecurityState." + getId() + ".label");
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	public boolean isInvalid() {
		return "invalid".equals(getId());
	}

	public boolean isUnknown() {
		return "unknown".equals(getId());
	}

	public boolean isValid() {
		return "valid".equals(getId());
	}

	public boolean isWarning() {
		return "warning".equals(getId());
	}

}
