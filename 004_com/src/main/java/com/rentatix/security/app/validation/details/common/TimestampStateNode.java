/*
 * Models a timestamp in the validation tree by wrapping an IVSTimestamp state and exposing child
 * nodes for its digest check, the signatures on the timestamp and its qualification. Each of the
 * three child nodes is created lazily on first access and cached, and stays null while its
 * sub-state is null. The default name and the valid message switch to qualified wording when the
 * qualification state exists and is valid. The node supplies two views: TimestampStateControl for
 * the full view and TimestampComposite for the compact info panel.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNode;
import com.rentatix.security.app.validation.details.StateNodeTools;

import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TimestampStateNode extends StateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Lazily created child nodes; each stays null until requested while its matching sub-state
	 * exists, and is then reused.
	 */
	private SignatureContainerStateNode signatureStateNode;

	private DigestStateNode digestStateNode;

	private DefaultQualificationStateNode qualificationStateNode;

	public TimestampStateNode(IValidationState state) {
		super(state);
	}

	public TimestampStateNode(String label, IValidationState state) {
		super(label, state);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/clock"; //$NON-NLS-1$
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new TimestampStateControl(parent, this);
	}

	@Override
	public IStateControl createInfoControl(Composite parent) {
		return new TimestampComposite(parent, this);
	}

	@Override
	public List<IStateNode> getChildren() {
		// The order is digest, then the signature container's own children flattened in, then
		// qualification; the container node itself is not listed. For example, a digest, two
		// signatures and a qualification give four entries in a new list on each call.
		List<IStateNode> result = new ArrayList<IStateNode>();
		if (getDigestStateNode() != null) {
			result.add(getDigestStateNode());
		}
		if (getSignatureStateNode() != null) {
			result.addAll(getSignatureStateNode().getChildren());
		}
		if (getQualificationStateNode() != null) {
			result.add(getQualificationStateNode());
		}
		return result;
	}

	@Override
	protected String getDefaultName() {
		// Qualified wording needs a qualification state that exists and is valid, as checked by
		// isQualified.
		if (isQualified()) {
			return Msg.getString("TimestampStateNode.QualifiedTimestampLabel"); //$NON-NLS-1$
		} else {
			return Msg.getString("TimestampStateNode.DefaultLabel"); //$NON-NLS-1$
		}
	}

	public DigestStateNode getDigestStateNode() {
		// While the digest state is null nothing is cached and null is returned; the node is built
		// on the first call that finds a digest state.
		if (digestStateNode == null && getState().getDigestState() != null) {
			digestStateNode = new DigestStateNode(Msg.getString("TimestampStateNode.LabelDigest"), getState().getDigestState()); //$NON-NLS-1$
		}
		return digestStateNode;
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		// Each primary message is formatted with the node's display name as its only argument.
		return Msg.getString("TimestampStateNode.PrimaryMessageInvalid", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("TimestampStateNode.PrimaryMessageUndefined", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("TimestampStateNode.PrimaryMessageUnknown", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryValidMessage() {
		if (isQualified()) {
			return Msg
					.getString(
							"TimestampStateNode.PrimaryMessageValidQualified", getName()); //$NON-NLS-1$
		} else {
			return Msg.getString("TimestampStateNode.PrimaryMessageValid", getName()); //$NON-NLS-1$
		}
	}

	public DefaultQualificationStateNode getQualificationStateNode() {
		if (qualificationStateNode == null
				&& getState().getQualificationState() != null) {
			// The timestamp-specific subclass is used so that the qualification child reports its
			// result in timestamp terms.
			qualificationStateNode = new TimestampQualificationStateNode(Msg
					.getString("TimestampStateNode.LabelQualifiedTimestamp"), //$NON-NLS-1$
					getState().getQualificationState());
		}
		return qualificationStateNode;
	}

	public SignatureContainerStateNode getSignatureStateNode() {
		if (signatureStateNode == null && getState().getSignatureState() != null) {
			// StateNodeTools picks the node type for the signature state; the result must be a
			// SignatureContainerStateNode or the cast fails.
			signatureStateNode = (SignatureContainerStateNode) StateNodeTools
					.createNode(getState().getSignatureState(),
							Msg.getString("TimestampStateNode.LabelSignatures")); //$NON-NLS-1$
		}
		return signatureStateNode;
	}

	@Override
	public IVSTimestamp getState() {
		// Narrows the inherited state for callers; a node built from a state that is not an
		// IVSTimestamp fails on this cast.
		return (IVSTimestamp) super.getState();
	}

	/**
	 * Return <code>true</code> if this state node represents a qualified
	 * timestamp.
	 * 
	 * @return <code>true</code> if this state node represents a qualified
	 *         timestamp.
	 */
	protected boolean isQualified() {
		// A missing qualification state counts as not qualified; otherwise its validity decides.
		IVSQualification qualificationState = getState().getQualificationState();
		if (qualificationState == null) {
			return false;
		} else {
			return qualificationState.isValid();
		}
	}

}
