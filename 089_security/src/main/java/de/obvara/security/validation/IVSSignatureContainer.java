/*
 * Validation state of a signature container, giving access to the container and to its entry
 * states, either as a list or looked up by entry.
 */
package de.obvara.security.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;

import java.util.List;

public interface IVSSignatureContainer extends IValidationState {

	public IVSSignatureContainerEntry getEntryState(ISignatureContainerEntry entry);

	public List<IVSSignatureContainerEntry> getEntryStates();

	public ISignatureContainer getSignatureContainer();
}
