/*
 * Tree node for a signature container: each container entry becomes one child node made by
 * StateNodeTools, and the default name is the typed name of the container's locator.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.SignatureBasedStateNode;
import com.rentatix.security.app.validation.details.StateNodeTools;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SignatureContainerStateNode extends SignatureBasedStateNode {

	public SignatureContainerStateNode(IValidationState state) {
		super(state);
	}

	public SignatureContainerStateNode(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<IStateNode>();
		for (Iterator<IVSSignatureContainerEntry> it = myState()
				.getEntryStates().iterator(); it.hasNext();) {
			// A fresh node is made for each entry on every call, kept in the entry order of the
			// state.
			children.add(StateNodeTools.createNode(it.next()));
		}
		return children;
	}

	@Override
	protected String getDefaultName() {
		// Every step of this chain is dereferenced, so the container and its locator must both be
		// present.
		return myState().getSignatureContainer().getLocator().getTypedName();
	}

	protected IVSSignatureContainer myState() {
		// Throws ClassCastException unless the state is an IVSSignatureContainer.
		return (IVSSignatureContainer) getState();
	}

}
