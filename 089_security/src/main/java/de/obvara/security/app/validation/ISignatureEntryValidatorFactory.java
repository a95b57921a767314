/*
 * Narrows the generic container-entry validator factory to signature entries, so createValidator
 * hands back an ISignatureEntryValidator that produces IVSSignatureEntry results.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * Binds this interface to StandardSignatureEntryValidatorFactory as its implementation class.
 */
@ServiceImplementation(StandardSignatureEntryValidatorFactory.class)
public interface ISignatureEntryValidatorFactory extends
		ISignatureContainerEntryValidatorFactory<ISignatureEntry, IVSSignatureEntry> {
	@Override
	ISignatureEntryValidator createValidator(ISignatureEntry container,
			IArgs args);
}
