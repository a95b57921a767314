package com.rentatix.security.document.validation;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class UnknownStateRule implements IDocumentStateRule {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public IVSSignedDocument createState(ISignedDocument signedDocument) {
		final VSSignedDocument result = VSSignedDocument
				.create(signedDocument);
		// Every state built by this rule is raised to at least unknown, whatever the container
		// results.
		result.increaseState(IValidationState.STATE_UNKNOWN);
		return result;
	}

}
