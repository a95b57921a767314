package de.obvara.tools.conversation;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.function.Throwing;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

/**
 * A conversation used for communication with an external relying party.
 * <p>
 * Conversation implementations provide the notion of a "reply" that is provided
 * by the relying party:
 * <ul>
 * <li>redirect to an URL (http redirect)</li>
 * <li>update of an external resource for further status evaluation</li>
 * <li>complete with result</li>
 * <li>idle, just waiting</li>
 * </ul>
 * These replies are retrieved from a {@link IReplyStage}.
 * <p>
 * This {@link IReplyStage} can acknowledge a result.
 *
 * @param <R>
 *            The result type of this conversation.
 */
public interface IConversation<R> extends IAttributeSupport {

	/**
	 * Acknowledges the reply identified by address with the given payload.
	 */
	void acknowledge(String address, Object pdu);

	/**
	 * Cancels the conversation; the flag mirrors the Future contract for interrupting running
	 * work.
	 */
	boolean cancel(boolean mayInterruptIfRunning);

	void complete(R value);

	void completeExceptionally(Throwable ex);

	/**
	 * Derives a conversation whose result is computed from the failure of this one.
	 */
	IConversation<R> exceptionally(Throwing.Function<Throwable, ? extends R> fn);

	/**
	 * Like exceptionally, but the recovery function supplies a whole new conversation to continue
	 * with.
	 */
	IConversation<R> exceptionallyCompose(Throwing.Function<Throwable, IConversation<R>> fn);

	void forwardTermination();

	/**
	 * Blocks until the result is available; a failure surfaces as ExecutionException.
	 */
	R get() throws InterruptedException, ExecutionException;

	/**
	 * Handle under which the registry can find this conversation.
	 */
	String getHandle();

	/**
	 * Current reply from the relying party; drivers poll this until it reports final.
	 */
	IReplyStage getReplyStage();

	boolean isCancelled();

	boolean isCompletedExceptionally();

	boolean isDone();

	<E extends Exception> void monitor(Throwing.Specific.Supplier<IConversation<R>, E> monitorOp);

	void setExecutor(ExecutorService executor);

	void setReplyStage(IReplyStage replyStage);

	<E extends Exception> IConversation<Void> thenAccept(Throwing.Specific.Consumer<R, E> fn);

	<U, E extends Exception> IConversation<U> thenApply(Throwing.Specific.Function<? super R, ? extends U, E> fn);

	<U, E extends Exception> IConversation<U> thenCompose(
			Throwing.Specific.Function<? super R, ? extends IConversation<U>, E> fn);

	<E extends Exception> IConversation<R> whenComplete(
			Throwing.Specific.BiConsumer<? super R, ? super Throwable, E> action);
}
