/*
 * Node for a signature container whose children are one node per entry state, each built by
 * StateNodeTools.createNode and rebuilt on every getChildren call. The default name is taken from
 * the name of the container's locator.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SNSignatureContainer extends CommonStateNode {

	public SNSignatureContainer(IValidationState state) {
		super(state);
	}

	public SNSignatureContainer(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "quill";
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<>();
		children.addAll(getEntryStateNodes());
		return children;
	}

	@Override
	protected String getDefaultName() {
		// Assumes the state has a container with a locator; a null anywhere in that chain throws
		// NullPointerException.
		return getState().getSignatureContainer().getLocator().getName();
	}

	public List<IStateNode> getEntryStateNodes() {
		return getState().getEntryStates().stream().map(i -> {
			return StateNodeTools.createNode(i);
		}).collect(Collectors.toList());
	}

	@Override
	public IVSSignatureContainer getState() {
		return (IVSSignatureContainer) super.getState();
	}

}
