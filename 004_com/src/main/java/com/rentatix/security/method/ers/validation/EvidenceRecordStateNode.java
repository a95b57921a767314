/*
 * Represents an evidence record's validation state as a node in the validation-details tree,
 * supplying its icon, its two UI controls and its localized status messages. getChildren delegates
 * to getArchiveTimeStampChainStateNodes, which rebuilds a numbered list of chain nodes from the
 * evidence record state each time it is called. createInfoControl hands this node to
 * EvidenceRecordComposite, which walks that same chain list to lay out its panels. getState
 * narrows the inherited state to IVSEvidenceRecord, so the node must be built with such a state.
 */
package com.rentatix.security.method.ers.validation;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNode;
import com.rentatix.security.app.validation.details.StateNodeTools;
import com.rentatix.security.method.ers.validation.ui.EvidenceRecordComposite;
import com.rentatix.security.method.ers.validation.ui.EvidenceRecordStateControl;

import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class EvidenceRecordStateNode extends StateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public EvidenceRecordStateNode(IValidationState state) {
		super(state);
	}

	public EvidenceRecordStateNode(String label, IValidationState state) {
		super(label, state);
	}

	@Override
	protected String basicGetIconName() {
		return "icons/evidencerecord";
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new EvidenceRecordStateControl(parent, this);
	}

	@Override
	public IStateControl createInfoControl(Composite parent) {
		return new EvidenceRecordComposite(parent, this);
	}

	/**
	 * Return the computed list of {@link ArchiveTimestampChainStateNode}.
	 * 
	 * @return List of {@link ArchiveTimestampChainStateNode}
	 */
	public List<ArchiveTimestampChainStateNode> getArchiveTimeStampChainStateNodes() {
		// A new list is built on every call; nothing is cached on the node.
		List<ArchiveTimestampChainStateNode> children = new ArrayList<ArchiveTimestampChainStateNode>();
		// Numbering starts at 1 and follows the order in which getArchiveTimestampChainStates
		// returns the chains.
		int index = 1;
		for (IVSArchiveTimestampChain archiveTimestampChainState : getState().getArchiveTimestampChainStates()) {
			// The cast assumes StateNodeTools maps every IVSArchiveTimestampChain to an
			// ArchiveTimestampChainStateNode; any other node type here throws ClassCastException.
			ArchiveTimestampChainStateNode stateNode = (ArchiveTimestampChainStateNode) StateNodeTools
					.createNode(archiveTimestampChainState);
			// Prefixes the node's current name with its position, e.g. a chain node named "Chain"
			// at index 2 becomes "2. Chain".
			stateNode.setName(index + ". " + stateNode.getName());
			children.add(stateNode);
			index++;
		}
		return children;
	}

	@Override
	public List<IStateNode> getChildren() {
		// Copies into an IStateNode list because a List of ArchiveTimestampChainStateNode is not
		// assignable to List of IStateNode; chains are the only children, so a record without
		// chains has no children.
		List<IStateNode> children = new ArrayList<IStateNode>();
		children.addAll(getArchiveTimeStampChainStateNodes());
		return children;
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("EvidenceRecordStateNode.DefaultLabel");
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		// The current name from getName fills the message argument, as in the other three status
		// messages.
		return Msg.getString("EvidenceRecordStateNode.PrimaryMessageInvalid", getName());
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("EvidenceRecordStateNode.PrimaryMessageUndefined", getName());
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("EvidenceRecordStateNode.PrimaryMessageUnknown", getName());
	}

	@Override
	protected String getPrimaryValidMessage() {
		return Msg.getString("EvidenceRecordStateNode.PrimaryMessageValid", getName());
	}

	@Override
	public IVSEvidenceRecord getState() {
		// Throws ClassCastException if the node was constructed with a state that is not an
		// IVSEvidenceRecord.
		return (IVSEvidenceRecord) super.getState();
	}
}
