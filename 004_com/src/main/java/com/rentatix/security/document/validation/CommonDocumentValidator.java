/*
 * Validates a signed document either on the calling thread or asynchronously, chosen by the block
 * argument. The resulting validation state is stored as the processor result, and success or
 * failure is signalled.
 */
package com.rentatix.security.document.validation;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;

/**
 * An abstract implementation of {@link IDocumentValidator}
 */
public class CommonDocumentValidator extends CommonDocumentProcessor
		implements IDocumentValidator {

	public CommonDocumentValidator(IFactory factory, IDocument<?> document) {
		super(factory, document);
	}

	protected void basicValidate(ISignedDocument signedDocument) {
		// Blocking is the default when the argument is absent, so the result is already set when
		// this returns.
		if (ArgTools.getBool(getArgs(), ARG_BLOCK, true)) {
			setResult(signedDocument.validate(getArgs()));
			ok();
		} else {
			// In the non-blocking case this returns at once, and result plus ok or fail are set on
			// completion.
			signedDocument.validateAsync(getArgs()).thenAccept(document -> {
				setResult(document);
				ok();
			}).exceptionally(ex -> {
				fail(ex);
				return null;
			});
		}
	}
}
