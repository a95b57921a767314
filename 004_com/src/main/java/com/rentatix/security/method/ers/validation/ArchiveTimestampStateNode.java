/*
 * Tree node for the validation state of a single archive timestamp. Its children are the hash-tree
 * node and the timestamp node, followed by a timestamp renewal node when the state has a renewal
 * state. Each child is created from its matching sub-state on first request and then cached.
 * Whether the timestamp is qualified, judged from its qualification state, selects both the
 * default label and the valid message.
 */
package com.rentatix.security.method.ers.validation;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNode;
import com.rentatix.security.app.validation.details.common.TimestampStateNode;

import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ArchiveTimestampStateNode extends StateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Child nodes cached by their getters; each stays null for as long as its matching sub-state
	 * is null.
	 */
	private TimestampStateNode timestampStateNode;
	private HashTreeStateNode hashTreeStateNode;
	private TimestampRenewalStateNode renewalStateNode;

	public ArchiveTimestampStateNode(IValidationState state) {
		super(state);
	}

	public ArchiveTimestampStateNode(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/clock";
	}

	/**
	 * Returns the control built by StateNode unchanged.
	 */
	@Override
	public IStateControl createControl(Composite parent) {
		return super.createControl(parent);
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<IStateNode>();
		// The hash-tree and timestamp nodes are added without a null check, so the list contains
		// null entries when those sub-states are missing.
		children.add(getHashTreeStateNode());
		children.add(getTimestampStateNode());
		if (getRenewalStateNode() != null) {
			children.add(getRenewalStateNode());
		}
		return children;
	}

	@Override
	protected String getDefaultName() {
		// Chooses the qualified label when isQualified holds, which requires a timestamp state to
		// be present.
		if (isQualified()) {
			return Msg.getString("ArchiveTimestampStateNode.QualifiedTimestampLabel");
		} else {
			return Msg.getString("ArchiveTimestampStateNode.DefaultLabel");
		}
	}

	public HashTreeStateNode getHashTreeStateNode() {
		if (hashTreeStateNode == null
				&& getState().getHashTreeState() != null) {
			hashTreeStateNode = new HashTreeStateNode(getState()
					.getHashTreeState());
		}
		return hashTreeStateNode;
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString(
				"ArchiveTimestampStateNode.PrimaryMessageInvalid",
				getName());
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString(
				"ArchiveTimestampStateNode.PrimaryMessageUndefined",
				getName());
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString(
				"ArchiveTimestampStateNode.PrimaryMessageUnknown",
				getName());
	}

	@Override
	protected String getPrimaryValidMessage() {
		// The qualified wording is used only when the timestamp state carries a valid
		// qualification state; in every other case the plain valid message follows.
		if (isQualified()) {
			return Msg.getString(
					"ArchiveTimestampStateNode.PrimaryMessageValidQualified",
					getName());
		}
		return Msg.getString(
				"ArchiveTimestampStateNode.PrimaryMessageValid",
				getName());
	}

	public TimestampRenewalStateNode getRenewalStateNode() {
		if (renewalStateNode == null && getState().getRenewalState() != null) {
			renewalStateNode = new TimestampRenewalStateNode(getState()
					.getRenewalState());
		}
		return renewalStateNode;
	}

	@Override
	public IVSArchiveTimestamp getState() {
		// Narrows the inherited state. The node must be constructed with an IVSArchiveTimestamp,
		// or this cast fails.
		return (IVSArchiveTimestamp) super.getState();
	}

	public TimestampStateNode getTimestampStateNode() {
		if (timestampStateNode == null
				&& getState().getTimestampState() != null) {
			timestampStateNode = new TimestampStateNode(getState()
					.getTimestampState());
		}
		return timestampStateNode;
	}

	protected boolean isQualified() {
		// A missing qualification state counts as not qualified; otherwise its isValid result
		// decides. The timestamp state must be non-null here, or a NullPointerException follows.
		IVSQualification qualificationState = getState().getTimestampState()
				.getQualificationState();
		if (qualificationState == null) {
			return false;
		}
		return qualificationState.isValid();
	}
}
