/*
 * Base state for one container entry, carrying the entry, its creation date and its modification
 * state.
 */
package de.obvara.security.validation;

import de.obvara.security.signature.ISignatureContainerEntry;

import java.util.Date;

public interface IVSSignatureContainerEntry extends IValidationState {

	public Date getCreationDate();

	public ISignatureContainerEntry getEntry();

	public IVSModification getModificationState();
}
