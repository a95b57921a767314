/*
 * Generic factory that chooses a validator for a given container entry, typed so the validator
 * matches both the entry type and the state type. The annotation names
 * StandardSignatureContainerEntryValidatorFactory as the implementation for service lookup.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * A factory for {@link ISignatureContainerEntryValidator} implementations,
 * suited for a specific {@link ISignatureContainerEntry} object.
 * 
 */
@ServiceImplementation(StandardSignatureContainerEntryValidatorFactory.class)
public interface ISignatureContainerEntryValidatorFactory<S extends ISignatureContainerEntry, T extends IVSSignatureContainerEntry> {

	/**
	 * The entry is passed so that a factory can pick a validator suited to it, and args carry
	 * extra options.
	 */
	public ISignatureContainerEntryValidator<S, T> createValidator(
			S signatureEntry, IArgs args);

}
