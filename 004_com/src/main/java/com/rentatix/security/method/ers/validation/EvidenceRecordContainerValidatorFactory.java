/*
 * Builds EvidenceRecordContainerValidators for a signature container. The validator takes its data
 * object locators from the 'dataObjectLocators' argument, or null when that argument is absent so
 * that the validator collects them itself. It takes its document from the 'document' argument or
 * the current document. An IOException while getting the document is rethrown as an
 * ObjectCreationException.
 */
package com.rentatix.security.method.ers.validation;

import com.rentatix.security.app.validation.CommonSignatureContainerValidator;
import com.rentatix.security.app.validation.CommonSignatureContainerValidatorFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * A factory to create {@link EvidenceRecordContainerValidator}s for evidence
 * record containers.
 */
public class EvidenceRecordContainerValidatorFactory extends
		CommonSignatureContainerValidatorFactory {

	/**
	 * Called by basicCreateValidator, which sets the document afterwards; a validator from this
	 * method alone has locators configured but no document set here.
	 */
	protected EvidenceRecordContainerValidator basicCreateDefaultProcessor(
			ISignatureContainer invalidSignatureContainer, IArgs args) {
		EvidenceRecordContainerValidator validator = new EvidenceRecordContainerValidator(
				this, invalidSignatureContainer);
		validator.setDataObjectLocators(ArgTools.getList(args,
				EvidenceRecordContainerValidator.ARG_DATAOBJECTLOCATORS,
				null));
		return validator;
	}

	@Override
	protected CommonSignatureContainerValidator basicCreateValidator(
			ISignatureContainer invalidSignatureContainer, IArgs args)
			throws ObjectCreationException {
		EvidenceRecordContainerValidator validator = basicCreateDefaultProcessor(
				invalidSignatureContainer, args);
		try {
			validator.setDocument(DocumentTools.getDocumentOrCurrent(args,
					"document"));
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		return validator;
	}
}
