/*
 * Root node for a signed document's validation state. On the first getChildren call it builds one
 * child per signature container state through StateNodeTools and caches the list, so later calls
 * return the same list. isWarning reports true when any message of the document state has error or
 * warning severity.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.SignatureBasedStateNode;
import com.rentatix.security.app.validation.details.StateNodeTools;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public class DocumentStateNode extends SignatureBasedStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private List<IStateNode> children;

	public DocumentStateNode(IValidationState state) {
		super(state);
	}

	@Override
	public List<IStateNode> getChildren() {
		// Built only once, so containers added to the state afterwards are not picked up.
		if (children == null) {
			children = new ArrayList<IStateNode>();
			List<IVSSignatureContainer> containerStates = getState()
					.getSignatureContainerStates();
			for (IVSSignatureContainer sigState : containerStates) {
				IStateNode node = StateNodeTools.createNode(sigState);
				children.add(node);
			}
		}
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("DocumentStateNode.defaultName"); //$NON-NLS-1$
	}

	@Override
	public IVSSignedDocument getState() {
		// Narrows the return type and assumes the constructor received an IVSSignedDocument.
		return (IVSSignedDocument) super.getState();
	}

	@Override
	public String getWidgetId() {
		return "com.rentatix.widget.statenode.signeddocument"; //$NON-NLS-1$
	}

	@Override
	public boolean isWarning() {
		// Scans only the document's own messages, not those of its child nodes, and stops at the
		// first match.
		for (IValidationMessage message : getState().getMessages()) {
			if (message.getSeverity() == IValidationState.SEVERITY_ERROR
					|| message.getSeverity() == IValidationState.SEVERITY_WARNING) {
				return true;
			}
		}
		return false;
	}

}
