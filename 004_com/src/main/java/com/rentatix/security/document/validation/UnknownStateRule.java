package com.rentatix.security.document.validation;

import de.obvara.tools.message.IMessageBundle;

public class UnknownStateRule implements IDocumentStateRule {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public IVSSignedDocument createState(ISignedDocument signedDocument) {
		final VSSignedDocument result = VSSignedDocument
				.create(signedDocument);
		// Every state built by this rule has its level raised by 2, whatever the container
		// results.
		result.increaseState(2);
		return result;
	}

}
