/*
 * Validates every entry of a PDF signature container over one shared random access. The random
 * access is opened once, marked at 0, and handed to the context's entry validator through
 * ATTR_RANDOMACCESS in a per-entry copy of the parameters. It is reset after each entry and closed
 * at the end. An I/O error invalidates the container state and stops the remaining entries.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

public class PDFSignatureContainerValidator extends
		CommonSignatureContainerValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public IVSSignatureContainer validate(ISignatureContainer signatureContainer,
			IDigest digester, IValidationParameters args) {
		PDFSignatureContainer sigCont = (PDFSignatureContainer) signatureContainer;
		VSSignatureContainer targetStatus = new VSSignatureContainer(sigCont);
		IRandomAccess ra = null;
		try {
			ra = sigCont.getLocator().getRandomAccess();
			ra.seek(0);
			ra.mark();
			
			for (PDFSignatureContainerEntry entry : sigCont.getEntries()) {

				// The parameters are copied per entry, so setting the random access attribute does
				// not change the caller's args.
				ValidationParameters entryValidationParameters = ValidationParameters
						.copy(args);
				
				entryValidationParameters.setAttribute(
						PDFSignatureContainerEntryValidator.ATTR_RANDOMACCESS,
						ra);

				// validate entry
				targetStatus.addEntryState(ValidationContext.get()
						.getSignatureContainerEntryValidator()
						.validate(entry, digester, entryValidationParameters));
				
				// Returning to the mark at 0 means the next entry starts from the same position,
				// whatever the previous validation read.
				ra.reset();
			}

		} catch (IOException e) {
			// Entry states added before the failure stay in the returned state.
			targetStatus.invalidate(CommonValidationMessages.ERROR_IO(e));
			return targetStatus;
		} finally {
			StreamTools.close(ra);
		}

		return targetStatus;
	}

	

}
