/*
 * Drives a conversation to its end on the calling thread. get keeps reading the conversation's
 * current reply stage and dispatches it by type to a handler until a final stage appears, then
 * returns the conversation's result. Idle and processing stages are waited out with a sleep and
 * then acknowledged. Redirect, input-request and unknown stages throw
 * UnsupportedOperationException unless a subclass overrides them, and any runtime failure in a
 * handler completes the conversation exceptionally.
 */
package de.obvara.tools.conversation.driver;

import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.IdleStage;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.conversation.impl.RequestInputStage;
import de.obvara.tools.exception.ExceptionTools;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonConversationDriver implements IConversationDriver {

	private final static Logger Log = LoggerFactory.getLogger(CommonConversationDriver.class);

	protected void errorSchemeNotSupported(IReplyStage replyStage) {
		throw new UnsupportedOperationException("scheme '" + replyStage.getScheme() + "' not supported");
	}

	@Override
	public final <T> T get(IConversation<T> conversation) throws InterruptedException, ExecutionException {
		// Runs first, so each call starts from the default state; subclasses may override
		// resetState.
		resetState();
		IReplyStage replyStage = conversation.getReplyStage();
		while (!replyStage.isFinal()) {
			handle(conversation, replyStage);
			// The stage is read again after each handler, because the handler's acknowledgement or
			// completion is what moves the conversation on.
			replyStage = conversation.getReplyStage();
		}
		return conversation.get();
	}

	/**
	 * Set the driver to the default state (e.g. an activity has been canceled)
	 * 
	 */
	public void resetState() {
	}

	protected void handle(IConversation<?> conversation, IReplyStage replyStage) {
		try {
			if (replyStage instanceof HttpRedirectStage) {
				handleRedirect(conversation, (HttpRedirectStage) replyStage);
			} else if (replyStage instanceof IdleStage) {
				handleIdle(conversation, (IdleStage) replyStage);
			} else if (replyStage instanceof ProcessingStage) {
				handleProcessing(conversation, (ProcessingStage) replyStage);
			} else if (replyStage instanceof RequestInputStage) {
				handleRequestInput(conversation, (RequestInputStage) replyStage);
			} else {
				handleUnknown(conversation, replyStage);
			}
		} catch (RuntimeException e) {
			localError(conversation, e);
		}
	}

	protected void handleIdle(IConversation<?> conversation, IdleStage stage) {
		// Idle stages always wait a fixed 500 ms and are then acknowledged with no payload.
		ThreadTools.sleep(500);
		stage.acknowledge(null);
	}

	protected void handleProcessing(IConversation<?> conversation, ProcessingStage stage) {
		int delay = stage.getPollDelay();
		// A zero or negative poll delay, for example 0, is replaced by
		// ProcessingStage.DEFAULT_DELAY before the sleep.
		if (delay <= 0) {
			delay = ProcessingStage.DEFAULT_DELAY;
		}
		ThreadTools.sleep(delay);
		stage.acknowledge(null);
	}

	protected void handleRedirect(IConversation<?> conversation, HttpRedirectStage stage) {
		errorSchemeNotSupported(stage);
	}

	protected void handleRequestInput(IConversation<?> conversation, RequestInputStage stage) {
		errorSchemeNotSupported(stage);
	}

	protected void handleUnknown(IConversation<?> conversation, IReplyStage stage) {
		errorSchemeNotSupported(stage);
	}

	protected void localCancel(IConversation<?> conversation) {
		Log.info("{} local cancel", conversation);
		conversation.cancel(true);
	}

	protected void localError(IConversation<?> conversation, Exception e) {
		Log.info("{} local error", conversation);
		conversation.completeExceptionally(ExceptionTools.unwrap(e));
	}
}
