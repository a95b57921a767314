/*
 * Root node for a signed document's validation state, with one child node per signature container
 * state, each built by StateNodeTools.createNode. The primary messages are fixed bundle texts that
 * do not include the node name.
 */
package de.obvara.security.validation.node;

import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SNDocument extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until the first getChildren call, which fills and keeps it. Later calls return this
	 * same list, so container states added afterwards are not shown as children.
	 */
	private List<IStateNode> children;

	public SNDocument(IValidationState signedDocumentState) {
		super(signedDocumentState);
	}

	@Override
	protected String basicGetIconName() {
		return "quill";
	}

	@Override
	public List<IStateNode> getChildren() {
		if (children == null) {
			children = new ArrayList<>();
			children.addAll(getSignatureContainerStateNodes());
		}
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNDocument.defaultName");
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("SNDocument.PrimaryMessageInvalid");
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("SNDocument.PrimaryMessageUndefined");
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("SNDocument.PrimaryMessageUnknown");
	}

	@Override
	protected String getPrimaryValidMessage() {
		return Msg.getString("SNDocument.PrimaryMessageValid");
	}

	/**
	 * Builds new nodes on every call, in the order of getSignatureContainerStates, unlike the
	 * cached list returned by getChildren.
	 */
	public List<IStateNode> getSignatureContainerStateNodes() {
		return getState().getSignatureContainerStates().stream().map(i -> {
			return StateNodeTools.createNode(i);
		}).collect(Collectors.toList());
	}

	@Override
	public IVSDocument getState() {
		return (IVSDocument) super.getState();
	}

	@Override
	public String getWidgetId() {
		return "com.rentatix.widget.statenode.signeddocument";
	}

}
