/*
 * Base document validator that runs a signed document's asynchronous validation and maps its
 * outcome onto the processor's result and its ok or fail notification.
 */
package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;

import java.util.concurrent.CompletionStage;

public class CommonDocumentValidator extends CommonDocumentProcessor
		implements IDocumentValidator {

	public CommonDocumentValidator(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	protected void basicValidate(ISignedDocument signedDoc) {
		// Blocking is the default; with block false the method returns at once and completion is
		// reported later by the callbacks.
		boolean block = ArgTools.getBoolStrict(getArgs(),
				"block", true);
		CompletionStage<Void> stage = signedDoc.validateAsync(getArgs())
				.thenAccept(state -> {
					setResult(state);
					ok();
				}).exceptionally(ex -> {
					// bridge callback to processor notification
					fail(ex);
					// Returning null completes the stage normally, so the join below does not
					// rethrow the validation failure.
					return null;
				});
		if (block) {
			stage.toCompletableFuture().join();
		}
	}

}
