package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;

/**
 * A factory for ISignatureContainerEntry state similar to
 * {@link ISignatureContainerEntryValidatorFactory} but creates the standard
 * implementation of a {@link IVSSignatureContainerEntry}
 */
public interface ISignatureContainerEntryDefaultStateFactory {

	/**
	 * Supplies the standard state object for an entry, as the counterpart of a validator factory.
	 */
	public IVSSignatureContainerEntry createDefaultState(
			ISignatureContainerEntry entry);

}
