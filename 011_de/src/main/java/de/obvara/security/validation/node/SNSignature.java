/*
 * Node for a signature validation, with one child per digest state followed by an optional
 * mathematical signature child, both built on first access and kept in fields. For the invalid and
 * unknown outcomes it reports the messages of any children in those states and otherwise falls
 * back to the superclass texts. The valid and undefined texts are inherited.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SNSignature extends CommonStateNode {
	
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private List<SNDigest> digestStateNodes;
	private SNMathematicalSignature signatureStateNode;

	public SNSignature(IValidationState state) {
		super(state);
	}

	public SNSignature(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "quill";
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<>();
		children.addAll(getDigestStateNodes());
		// getSignatureStateNode is called twice here, but the cached field makes the second call
		// return the same node.
		if (getSignatureStateNode() != null) {
			children.add(getSignatureStateNode());
		}
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNSignature.DefaultLabel");
	}
	
	public List<SNDigest> getDigestStateNodes() {
		if (digestStateNodes == null) {
			// All digest nodes share one bundle label. The list is built once, so digest states
			// added later are not picked up.
			String nodeName = Msg.getString("SNSignature.LabelDigest");
			digestStateNodes = getState().getDigestStates().stream().map(i -> {
				return new SNDigest(nodeName, i);
			}).collect(Collectors.toList());
		}
		return digestStateNodes;
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		String message = inheritChildMessage();
		if (message == null) {
			message = super.getPrimaryInvalidMessage();
		}
		return message;
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		String message = inheritChildMessage();
		if (message == null) {
			message = super.getPrimaryUnknownMessage();
		}
		return message;
	}

	public SNMathematicalSignature getSignatureStateNode() {
		if (signatureStateNode == null) {
			if (getState().getSignatureState() != null) {
				String label = Msg.getString("SNSignature.LabelSignature");
				signatureStateNode = new SNMathematicalSignature(label, getState().getSignatureState());
			}
		}
		return signatureStateNode;
	}

	@Override
	public IVSSignature getState() {
		return (IVSSignature) super.getState();
	}

	/*
	 * Combines the message of the first unknown or invalid digest with the
	 * message of an unknown or invalid mathematical signature.
	 */
	protected String inheritChildMessage() {
		// Example: digests [valid, invalid, unknown] plus an invalid mathematical signature give
		// the invalid digest's message, a space, then the signature's message. The break skips the
		// unknown third digest.
		StringBuilder sb = new StringBuilder();
		for (SNDigest child : getDigestStateNodes()) {
			if (child.getState().isUnknown() || child.getState().isInvalid()) {
				sb.append(child.getPrimaryMessage());
				break;
			}
		}
		SNMathematicalSignature signatureNode = getSignatureStateNode();
		if (signatureNode != null
				&& (signatureNode.getState().isUnknown() || signatureNode.getState().isInvalid())) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(signatureNode.getPrimaryMessage());
		}
		// An empty builder means no child failed, and null tells both callers to use the
		// superclass text instead.
		if (sb.length() > 0) {
			return sb.toString();
		}
		return null;
	}
	
}
