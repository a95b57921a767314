/*
 * Presents a timestamp state as a tree node. Its digest, signature and qualification states are
 * wrapped in nodes on first request and cached. The signature part is built by the node factory,
 * and its children are listed directly under the timestamp. Both the name and the valid message
 * switch to qualified wording when the qualification state is valid.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper for {@link IVSTimestamp} implementing
 * {@link IStateNode}.
 * 
 */
public class SNTimestamp extends CommonStateNode {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Holds whatever node the factory builds for the timestamp's signature state; only its
	 * children, not this node itself, appear under the timestamp.
	 */
	private SNSignatureContainer signatureStateNode;

	private SNDigest digestStateNode;

	private SNQualification qualificationStateNode;

	public SNTimestamp(IValidationState parentState) {
		super(parentState);
	}

	public SNTimestamp(String key, IValidationState source) {
		super(key, source);
	}

	@Override
	protected String basicGetIconName() {
		return "clock";
	}

	@Override
	public List<IStateNode> getChildren() {
		// The order is digest, then the signature container's children, then qualification; unlike
		// the entry classes, no aspect nodes are appended here.
		final List<IStateNode> children = new ArrayList<IStateNode>();
		if (getDigestStateNode() != null) {
			children.add(getDigestStateNode());
		}
		if (getSignatureStateNode() != null) {
			children.addAll(getSignatureStateNode().getChildren());
		}
		if (getQualificationStateNode() != null) {
			children.add(getQualificationStateNode());
		}
		return children;
	}

	@Override
	protected String getDefaultName() {
		if (isQualified()) {
			return Msg.getString("SNTimestamp.QualifiedTimestampLabel"); //$NON-NLS-1$
		} else {
			return Msg.getString("SNTimestamp.DefaultLabel"); //$NON-NLS-1$
		}
	}

	public SNDigest getDigestStateNode() {
		if ((digestStateNode == null) && (getState().getDigestState() != null)) {
			digestStateNode = new SNDigest(Msg.getString("SNTimestamp.LabelDigest"), getState().getDigestState());
		}
		return digestStateNode;
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("SNTimestamp.PrimaryMessageInvalid", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("SNTimestamp.PrimaryMessageUndefined", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("SNTimestamp.PrimaryMessageUnknown", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryValidMessage() {
		if (isQualified()) {
			return Msg.getString("SNTimestamp.PrimaryMessageValidQualified", getName()); //$NON-NLS-1$
		} else {
			return Msg.getString("SNTimestamp.PrimaryMessageValid", getName()); //$NON-NLS-1$
		}
	}

	public SNQualification getQualificationStateNode() {
		if ((qualificationStateNode == null) && (getState().getQualificationState() != null)) {
			// The field is typed SNQualification, but the timestamp-specific
			// SNQualificationTimestamp is what gets created.
			qualificationStateNode = new SNQualificationTimestamp(
					Msg.getString("SNTimestamp.LabelQualifiedTimestamp"), getState().getQualificationState()); //$NON-NLS-1$
		}
		return qualificationStateNode;
	}

	public SNSignatureContainer getSignatureStateNode() {
		if ((signatureStateNode == null) && (getState().getSignatureState() != null)) {
			// When node creation fails, StateNodeTools returns null and the field stays null, so
			// the factory is tried again on the next call. The cast requires the factory to
			// produce an SNSignatureContainer for a signature state.
			signatureStateNode = (SNSignatureContainer) StateNodeTools.createNode(getState().getSignatureState(),
					Msg.getString("SNTimestamp.LabelSignatures")); //$NON-NLS-1$
		}
		return signatureStateNode;
	}

	@Override
	public IVSTimestamp getState() {
		return (IVSTimestamp) super.getState();
	}

	protected boolean isQualified() {
		IVSQualification qcState = getState().getQualificationState();
		if (qcState == null) {
			return false;
		}
		return qcState.isValid();
	}

}
