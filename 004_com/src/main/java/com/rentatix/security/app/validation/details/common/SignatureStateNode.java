package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.SignatureBasedStateNode;

import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Node for a signature: one child per digest, then the mathematical signature node when there is
 * one.
 */
public class SignatureStateNode extends SignatureBasedStateNode {
	final static private IMessageBundle Msg = PACKAGE.Messages;

	private List<DigestStateNode> digestStateNodes;

	private MathematicalSignatureStateNode signatureStateNode;

	public SignatureStateNode(IValidationState state) {
		super(state);
	}

	public SignatureStateNode(String label, IValidationState state) {
		super(label, state);
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new SignatureStateControl(parent, this);
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<IStateNode>();

		if (getDigestStateNodes() != null) {
			children.addAll(getDigestStateNodes());
		}
		if (getSignatureStateNode() != null) {
			children.add(getSignatureStateNode());
		}

		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SignatureStateNode.DefaultLabel", new Object[0]); //$NON-NLS-1$
	}

	/**
	 * The digest nodes, one per digest state, in the order of the states.
	 */
	public List<DigestStateNode> getDigestStateNodes() {
		// Assumes getDigestStates() never returns null; a null array throws here and in
		// getChildren.
		if (digestStateNodes == null) {
			digestStateNodes = new ArrayList<DigestStateNode>(
					myState().getDigestStates().size());

			String label = Msg.getString("SignatureStateNode.LabelDigest", //$NON-NLS-1$
					new Object[0]);
			for (IVSDigest digestState : myState().getDigestStates()) {
				digestStateNodes.add(new DigestStateNode(label, digestState));
			}
		}
		return digestStateNodes;
	}
	

	/**
	 * Combines the primary message of the first invalid or unknown digest
	 * with that of the signature, if the signature is invalid or unknown.
	 * 
	 * @return the combined message, or null if no child is invalid or unknown
	 */
	protected String inheritChildMessage() {
		// At most one digest message is taken, the first failing one, and the signature message is
		// joined after it with a space.
		StringBuilder sb = new StringBuilder();
		for (DigestStateNode node : getDigestStateNodes()) {
			if (node.getState().isUnknown()	|| node.getState().isInvalid()) {
				sb.append(node.getPrimaryMessage());
				break;
			}
		}
		if (getSignatureStateNode() != null
				&& (getSignatureStateNode().getState().isUnknown()
				|| getSignatureStateNode().getState().isInvalid())) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(getSignatureStateNode().getPrimaryMessage());
		}
		if (sb.length() > 0) {
			return sb.toString();
		}
		return null;
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		String msg = inheritChildMessage();
		if (msg == null) {
			// no invalid or unknown child to take the message from
			msg = super.getPrimaryInvalidMessage();
		}
		return msg;
	}
	
	@Override
	protected String getPrimaryUnknownMessage() {
		String msg = inheritChildMessage();
		if (msg == null) {
			// no invalid or unknown child to take the message from
			msg = super.getPrimaryUnknownMessage();
		}
		return msg;
	}

	/**
	 * 
	 * @return the node of the mathematical signature, or null if there is none
	 */
	public MathematicalSignatureStateNode getSignatureStateNode() {
		if (signatureStateNode == null && myState().getSignatureState() != null) {
			signatureStateNode = new MathematicalSignatureStateNode(
					Msg.getString("SignatureStateNode.LabelSignature", //$NON-NLS-1$
							new Object[0]), myState().getSignatureState());
		}
		return signatureStateNode;
	}

	protected IVSSignature myState() {
		return (IVSSignature) getState();
	}
}
