/*
 * Presents a timestamp entry state as a tree node. Its single content child is an SNTimestamp
 * built lazily from the entry's timestamp state, followed by the aspect nodes. Its default name is
 * taken from that child.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper for {@link IVSTimestampEntry} implementing
 * {@link IStateNode}.
 * 
 */
public class SNTimestampEntry extends SNSignatureContainerEntry {

	private SNTimestamp timestampStateNode;

	public SNTimestampEntry(IValidationState parentState) {
		super(parentState);
	}

	public SNTimestampEntry(String key, IValidationState source) {
		super(key, source);
	}

	@Override
	protected String basicGetIconName() {
		return "clock";
	}

	@Override
	public List<IStateNode> getChildren() {
		final List<IStateNode> children = new ArrayList<IStateNode>();
		if (getTimestampStateNode() != null) {
			children.add(getTimestampStateNode());
		}
		children.addAll(getAspectNodes());
		return children;
	}

	@Override
	protected String getDefaultName() {
		// Returns an empty name when the state has no timestamp state, since the timestamp
		// node is then null.
		final SNTimestamp node = getTimestampStateNode();
		return (node != null) ? node.getDefaultName() : "";
	}

	@Override
	public IVSTimestampEntry getState() {
		return (IVSTimestampEntry) super.getState();
	}

	public SNTimestamp getTimestampStateNode() {
		if ((timestampStateNode == null) && (getState().getTimestampState() != null)) {
			// No label key is passed here, unlike the labelled constructor SNSignatureEntry uses
			// for its timestamp nodes.
			timestampStateNode = new SNTimestamp(getState().getTimestampState());
		}
		return timestampStateNode;
	}

}
