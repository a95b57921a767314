package de.obvara.security.device.signme.common;

import de.obvara.conversation.service.component.api.OutcomeConsumer;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.ProcessingStage;

import java.util.concurrent.CompletableFuture;

/**
 * Takes the outcome the client reports when the user comes back from the sign-me portal and
 * completes the interaction with it; on "ok" the conversation shows <code>message</code> while
 * the flow goes on.
 */
public class SignMeOutcomeConsumer extends OutcomeConsumer<Object> {

	private final String message;

	private final CompletableFuture<?> completable;

	public SignMeOutcomeConsumer(String message, IConversation conversation, CompletableFuture<?> completable) {
		super(conversation);
		this.message = message;
		this.completable = completable;
	}

	@Override
	protected void cancel() {
		// Waiters see a CancellationException. The flag has no effect on a CompletableFuture.
		completable.cancel(false);
	}

	@Override
	protected void fail() {
		completable.completeExceptionally(new CommonSecurityException("sign-me portal interaction failed")); //$NON-NLS-1$
	}

	public String getMessage() {
		return message;
	}

	@Override
	protected void ok() {
		// The stage is set before completing, because dependents may run in this thread on
		// completion and should find the processing message already in place.
		getConversation().setReplyStage(new ProcessingStage(message));
		completable.complete(null);
	}
}
