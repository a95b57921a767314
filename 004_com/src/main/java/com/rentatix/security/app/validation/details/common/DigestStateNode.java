/*
 * Tree node for a digest state that supplies the digest icon, a default name and
 * DigestStateControl, and builds the primary status text for each outcome. The unknown-outcome
 * text prefers the last error's text, then the last warning's, and otherwise falls back to a
 * generic localized message. The valid-outcome text switches to a variant when the digest's change
 * level equals 1.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class DigestStateNode extends StateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DigestStateNode(IValidationState state) {
		super(state);
	}

	public DigestStateNode(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/digest"; //$NON-NLS-1$
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new DigestStateControl(parent, this);
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("DigestStateNode.DefaultLabel"); //$NON-NLS-1$
	}

	protected String getLastErrorOrWarning() {
		// Errors take precedence: a warning is used only when there is no error or the last
		// error's text is null.
		String message = getLastMessage(getAllErrors());
		if (message == null) {
			message = getLastMessage(getAllWarnings());
		}
		return message;
	}

	protected String getLastMessage(List<IValidationMessage> messages) {
		if ((messages == null) || messages.isEmpty()) {
			return null;
		}
		// Takes the final element; for example, with three messages it reads index 2. Null or
		// empty lists give null.
		return messages.get(messages.size() - 1).getText();
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("DigestStateNode.PrimaryMessageInvalid", //$NON-NLS-1$
				getName());
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("DigestStateNode.PrimaryMessageUndefined", //$NON-NLS-1$
				getName());
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		String message = getLastErrorOrWarning();
		if (message == null) {
			message = Msg.getString("DigestStateNode.PrimaryMessageUnknown", //$NON-NLS-1$
					getName());
		}
		return message;
	}

	@Override
	protected String getPrimaryValidMessage() {
		// Both variants receive the node name as their message argument.
		if (hasPermittedChanges()) {
			return Msg.getString(
					"DigestStateNode.PrimaryMessageValidWarnChanges", //$NON-NLS-1$
					getName());
		}
		return Msg.getString("DigestStateNode.PrimaryMessageValid", //$NON-NLS-1$
				getName());
	}

	protected boolean hasPermittedChanges() {
		return ((IVSDigest) getState()).getChangeLevel() == 1;
	}

	protected IValidationState myState() {
		// Returns the state without any cast, unlike the sibling nodes.
		return getState();
	}
}
