/*
 * Validates each signature entry of a PDF container in order, collecting every entry's state into
 * one container state. A single random access over the file is opened and marked at offset 0. It
 * is handed to each entry validator through ATTR_RANDOMACCESS and reset to the mark after every
 * entry, so the next entry starts from the beginning. An interrupt stops the loop and returns the
 * partial state; an IOException invalidates the container state.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFSignatureContainerEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

public class PDFSignatureContainerValidator extends
		CommonSignatureContainerValidator {

	@Override
	public IVSSignatureContainer validate(
			ISignatureContainer signatureContainer, IDigest digest,
			IValidationParameters parameters) {
		PDFSignatureContainer pdfSignatureContainer = (PDFSignatureContainer) signatureContainer;
		VSSignatureContainer containerState = new VSSignatureContainer(
				pdfSignatureContainer);
		IRandomAccess randomAccess = null;
		try {
			randomAccess = pdfSignatureContainer.getLocator()
					.getRandomAccess();
			randomAccess.seek(0);
			randomAccess.mark();
			for (PDFSignatureContainerEntry entry : pdfSignatureContainer
					.getEntries()) {
				if (Thread.currentThread().isInterrupted()) {
					return containerState; // cancel, not completed
				}
				// The attribute is set on this per-entry parameters object, not on the caller's
				// parameters.
				ValidationParameters localParams = ValidationParameters
						.copy(parameters);
				// share randomAccess for (optional) simultaneous hashes
				localParams.setAttribute(
						PDFSignatureContainerEntryValidator.ATTR_RANDOMACCESS,
						randomAccess);
				// The entry validator is looked up from ValidationContext for every entry.
				ISignatureContainerEntryValidator entryValidator = ValidationContext
						.get().getSignatureContainerEntryValidator();
				IVSSignatureContainerEntry entryState = entryValidator.validate(
						entry, digest, localParams);
				containerState.addEntryState(entryState);
				randomAccess.reset();
			}
		} catch (IOException e) {
			containerState.invalidate(CommonValidationMessages.ERROR_IO(e));
		} finally {
			// The finally block also runs on the early return after an interrupt, so the random
			// access is closed in every case.
			StreamTools.close(randomAccess);
		}
		return containerState;
	}

}
