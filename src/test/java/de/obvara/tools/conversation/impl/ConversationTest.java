package de.obvara.tools.conversation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.conversation.IConversation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

/**
 * Rules of {@link Conversation}: derived conversations follow their source's stages and keep its
 * original failure; termination is forwarded only when asked for; outdated acknowledgements are
 * dropped.
 */
class ConversationTest {

	@Test
	void derivedFollowsSourceAndKeepsOriginalFailure() {
		Conversation<String> source = new Conversation<>("source");
		RequestInputStage input = new RequestInputStage();
		source.setReplyStage(input);
		// Both derived conversations are made before the source fails and report the source's
		// current stage.
		IConversation<Integer> derived = source.thenApply(String::length);
		// Rethrowing through rethrowable keeps the original failure as the cause instead of a
		// wrapper.
		IConversation<String> rethrown = source.exceptionally(ex -> {
			throw Conversation.rethrowable(ex);
		});
		assertSame(input, derived.getReplyStage());

		IllegalStateException failure = new IllegalStateException("device lost");
		source.completeExceptionally(failure);

		ExecutionException e = assertThrows(ExecutionException.class, derived::get);
		// The very failure object, not a wrapper around it.
		assertSame(failure, e.getCause());
		e = assertThrows(ExecutionException.class, rethrown::get);
		assertSame(failure, e.getCause());
		// Once failed, the derived conversation reports an error stage holding that failure.
		ErrorStage stage = assertInstanceOf(ErrorStage.class, derived.getReplyStage());
		assertSame(failure, stage.getThrowable());
	}

	@Test
	void terminationIsForwardedOnlyWhenAsked() {
		Conversation<String> source = new Conversation<>("source");
		Conversation<String> next = new Conversation<>("next");
		ProcessingStage processing = new ProcessingStage();
		next.setReplyStage(processing);
		IConversation<String> composed = source.thenCompose(value -> next);
		source.complete("first");
		// the composed conversation now reports the stage of the one it continues with
		assertSame(processing, composed.getReplyStage());

		Conversation<String> running = new Conversation<>("running");
		IConversation<String> plain = running.thenApply(value -> value);
		// Without forwardTermination, cancelling a derived conversation leaves its source running.
		plain.cancel(true);
		assertInstanceOf(CancelStage.class, plain.getReplyStage());
		assertFalse(running.isDone());

		// Must come before cancel; the cancel then reaches the conversation composed in, not the
		// source, which is already complete.
		composed.forwardTermination();
		composed.cancel(true);
		assertTrue(next.isCancelled());
		assertInstanceOf(CancelStage.class, composed.getReplyStage());
		assertFalse(source.isCancelled());
	}

	@Test
	void acknowledgeOfOutdatedStageIsIgnored() {
		Conversation<String> conversation = new Conversation<>("ack");
		List<Object> received = new ArrayList<>();
		HttpRedirectStage stage = new HttpRedirectStage("https://partner.example/consent", false, true);
		stage.onAck(received::add);
		conversation.setReplyStage(stage);

		// An acknowledgement for another stage's id is dropped; a null id counts as one for the
		// current stage.
		conversation.acknowledge(new IdleStage().getId(), "stale");
		conversation.acknowledge(stage.getId(), "ok");
		conversation.acknowledge(null, "current");

		assertEquals(List.of("ok", "current"), received);
	}
}
