/*
 * Tree node for a revocation check whose children are one node per revocation request. Each child
 * is built by the subclass through createNode, in the order the state lists the requests.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.validation.IVSRevocation;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class RevocationStateNode extends StateNode {

	protected RevocationStateNode(IValidationState state) {
		super(state);
	}

	protected RevocationStateNode(String name, IValidationState state) {
		super(name, state);
	}

	protected abstract RevocationRequestStateNode createNode(IVSRevocationRequest requestState);

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<IStateNode>();
		// New child nodes are created on every call and nothing is cached, so the node objects
		// differ between calls.
		for (Iterator<IVSRevocationRequest> it = myState().getRequestStates().iterator(); it.hasNext();) {
			IVSRevocationRequest requestState = it.next();
			children.add(createNode(requestState));
		}
		return children;
	}

	private IVSRevocation myState() {
		// The state must be an IVSRevocation or this cast throws ClassCastException.
		return (IVSRevocation) getState();
	}
}
