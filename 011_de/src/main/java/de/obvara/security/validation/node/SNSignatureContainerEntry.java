/*
 * Abstract base for signature container entry nodes that only narrows getState to
 * IVSSignatureContainerEntry; a state of any other type makes the cast throw.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationState;

public abstract class SNSignatureContainerEntry extends CommonStateNode {

	public SNSignatureContainerEntry(IValidationState state) {
		super(state);
	}

	public SNSignatureContainerEntry(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	public IVSSignatureContainerEntry getState() {
		return (IVSSignatureContainerEntry) super.getState();
	}

}
