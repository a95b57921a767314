/*
 * Abstract base for revocation nodes whose children are one node per revocation request state,
 * each created by the subclass through createNode. Nothing is cached, so each getChildren call
 * builds new request nodes in the order of getRequestStates.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSRevocation;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class SNRevocation extends CommonStateNode {

	protected SNRevocation(IValidationState state) {
		super(state);
	}

	protected SNRevocation(String name, IValidationState state) {
		super(name, state);
	}

	/**
	 * Subclasses choose the concrete request node type and its name for each request state.
	 */
	protected abstract SNRevocationRequest createNode(IVSRevocationRequest state);

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<>();
		children.addAll(getRequestStateNodes());
		return children;
	}

	public List<IStateNode> getRequestStateNodes() {
		return getState().getRequestStates().stream().map(i -> {
			return createNode(i);
		}).collect(Collectors.toList());
	}

	@Override
	public IVSRevocation getState() {
		return (IVSRevocation) super.getState();
	}

}
