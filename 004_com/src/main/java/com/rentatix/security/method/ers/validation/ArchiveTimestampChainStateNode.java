/*
 * Tree node that shows the validation state of an archive timestamp chain. Its children are built
 * on request: first an optional hash-tree renewal node, which is cached once created, then one
 * node per archive timestamp state, created fresh through StateNodeTools on every call. Labels and
 * primary messages come from the package message bundle with the node's name inserted. The node's
 * detail view is an ArchiveTimestampChainStateControl.
 */
package com.rentatix.security.method.ers.validation;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNode;
import com.rentatix.security.app.validation.details.StateNodeTools;
import com.rentatix.security.method.ers.validation.ui.ArchiveTimestampChainStateControl;

import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ArchiveTimestampChainStateNode extends StateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private HashtreeRenewalStateNode renewalStateNode;

	public ArchiveTimestampChainStateNode(IValidationState state) {
		super(state);
	}

	public ArchiveTimestampChainStateNode(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/archivetimestampchain";
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new ArchiveTimestampChainStateControl(parent, this);
	}

	/**
	 * New nodes are created on every call and never cached, so each call returns distinct objects.
	 * StateNodeTools must return an ArchiveTimestampStateNode for each archive timestamp state, or
	 * the cast throws a ClassCastException.
	 */
	public List<ArchiveTimestampStateNode> getArchiveTimeStampStateNodes() {
		List<ArchiveTimestampStateNode> result = new ArrayList<ArchiveTimestampStateNode>();
		for (IVSArchiveTimestamp vsArchiveTimeStamp : getState()
				.getArchiveTimestampStates()) {
			ArchiveTimestampStateNode stateNode = (ArchiveTimestampStateNode) StateNodeTools
					.createNode(vsArchiveTimeStamp);
			result.add(stateNode);
		}
		return result;
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<>();
		// When present, the renewal node comes before the timestamps. For example, a chain with a
		// renewal state and two timestamps yields three children, with the renewal node first.
		if (getRenewalStateNode() != null) {
			children.add(getRenewalStateNode());
		}
		children.addAll(getArchiveTimeStampStateNodes());
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("ArchiveTimestampChainStateNode.DefaultLabel");
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString(
				"ArchiveTimestampChainStateNode.PrimaryMessageInvalid",
				getName());
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString(
				"ArchiveTimestampChainStateNode.PrimaryMessageUndefined",
				getName());
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString(
				"ArchiveTimestampChainStateNode.PrimaryMessageUnknown",
				getName());
	}

	@Override
	protected String getPrimaryValidMessage() {
		return Msg.getString(
				"ArchiveTimestampChainStateNode.PrimaryMessageValid",
				getName());
	}

	public HashtreeRenewalStateNode getRenewalStateNode() {
		// Created once and then cached. While the state has no renewal state, this returns null
		// and tries again on the next call.
		if (renewalStateNode == null && getState().getRenewalState() != null) {
			renewalStateNode = new HashtreeRenewalStateNode(getState()
					.getRenewalState());
		}
		return renewalStateNode;
	}

	@Override
	public IVSArchiveTimestampChain getState() {
		// Narrows the inherited state. The node must be constructed with an
		// IVSArchiveTimestampChain, or this cast fails.
		return (IVSArchiveTimestampChain) super.getState();
	}
}
