/*
 * Creates archive validation data container validators. basicCreateValidator first builds the
 * validator with any locators preset under the data object locators argument. It then attaches the
 * document given by the "document" argument, or the current one, and wraps an IOException from
 * that lookup in ObjectCreationException.
 */
package com.rentatix.security.method.tasp.validation;

import com.rentatix.security.app.validation.CommonSignatureContainerValidator;
import com.rentatix.security.app.validation.CommonSignatureContainerValidatorFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

public class ArchiveValidationDataContainerValidatorFactory extends
		CommonSignatureContainerValidatorFactory {

	protected ArchiveValidationDataContainerValidator basicCreateDefaultProcessor(
			ISignatureContainer signatureContainer, IArgs argsEvidenceRecord) {
		ArchiveValidationDataContainerValidator validator = new ArchiveValidationDataContainerValidator(
				this, signatureContainer);
		// A missing argument gives null, which leaves the validator to collect its locators lazily
		// from the document.
		validator.setDataObjectLocators(ArgTools.getList(argsEvidenceRecord,
				ArchiveValidationDataContainerValidator.ARG_DATAOBJECTLOCATORS,
				null));
		return validator;
	}

	@Override
	protected CommonSignatureContainerValidator basicCreateValidator(
			ISignatureContainer signatureContainer, IArgs argsEvidenceRecord)
			throws ObjectCreationException {
		// get common attributes
		ArchiveValidationDataContainerValidator result = basicCreateDefaultProcessor(
				signatureContainer, argsEvidenceRecord);
		// get document
		try {
			IDocument signedDocument = DocumentTools.getDocumentOrCurrent(
					argsEvidenceRecord, "document");
			// Must happen before validation, since collecting locators reads this document.
			result.setDocument(signedDocument);
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		return result;
	}

}
