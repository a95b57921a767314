/*
 * Validates a signature container entry by entry. A VSSignatureContainer wraps the container, and
 * each entry is checked against the same input digest and parameters. Each resulting entry state
 * is added in the container's iteration order, and the filled container state is returned.
 */
package de.obvara.security.app.validation;

import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;

import java.util.Iterator;

public class BasicSignatureContainerValidator extends
		CommonSignatureContainerValidator {

	public BasicSignatureContainerValidator() {
		super();
	}

	@Override
	public IVSSignatureContainer validate(
			ISignatureContainer<?> signatureContainer, IDigest inputDigest,
			IValidationParameters validationParameters) {
		VSSignatureContainer containerState = new VSSignatureContainer(
				signatureContainer);
		// One entry validator, taken from the current ValidationContext, is reused for all
		// entries. The raw iterator needs the cast to ISignatureContainerEntry.
		ISignatureContainerEntryValidator entryValidator = ValidationContext
				.get().getSignatureContainerEntryValidator();
		for (Iterator<?> iter = signatureContainer.getEntries().iterator(); iter
				.hasNext();) {
			ISignatureContainerEntry signatureEntry = (ISignatureContainerEntry) iter
					.next();
			IVSSignatureContainerEntry signatureEntryState = entryValidator
					.validate(signatureEntry, inputDigest, validationParameters);
			containerState.addEntryState(signatureEntryState);
		}
		return containerState;
	}

}
