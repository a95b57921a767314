package de.obvara.tools.conversation.impl;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.function.Throwing;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The standard conversation: a result to come (like a future) together with the current reply
 * stage that the partner has to answer.
 * <p>
 * While running the conversation reports the stage set by {@link #setReplyStage(IReplyStage)} (an
 * {@link IdleStage} at first). A conversation derived by {@link #thenApply}, {@link #thenCompose},
 * {@link #exceptionally}, ... or one that monitors another reports the reply stage of the
 * conversation it follows until that one is done. Once done, the stage is final: a
 * {@link ResultStage}, an {@link ErrorStage} or a {@link CancelStage}.
 *
 * @param <R>
 *            The result type of this conversation.
 */
public class Conversation<R> implements IConversation<R> {

	private static final Logger Log = LoggerFactory.getLogger(Conversation.class);

	/**
	 * A conversation already completed with <em>value</em>.
	 */
	public static <T> IConversation<T> completed(T value) {
		// Completed before it is returned, so callers never see its IdleStage.
		Conversation<T> result = new Conversation<>("completed");
		result.complete(value);
		return result;
	}

	/**
	 * A conversation already failed with <em>e</em>.
	 */
	public static <T> IConversation<T> failed(Throwable e) {
		Conversation<T> result = new Conversation<>("failed");
		result.completeExceptionally(e);
		return result;
	}

	/**
	 * <em>e</em> in a form that can be thrown from a {@link Throwing} function, so that a derived
	 * conversation fails with the original failure: an exception itself, anything else wrapped.
	 */
	public static Exception rethrowable(Throwable e) {
		// A Throwing function may only throw an Exception; an Error such as OutOfMemoryError
		// therefore comes wrapped in an ExecutionException.
		if (e instanceof Exception) {
			return (Exception) e;
		}
		return new ExecutionException(e);
	}

	private final AttributeMap attributes = new AttributeMap();

	private volatile ExecutorService executor;

	/**
	 * The final stage, created once the conversation is done.
	 */
	private IReplyStage finalStage;

	/**
	 * The conversation whose reply stage is reported while it runs, or null.
	 */
	private volatile IConversation<?> followed;

	private volatile boolean forwardTermination;

	private final CompletableFuture<R> future = new CompletableFuture<>();

	/**
	 * A random id; the registry publishes and finds the conversation by it.
	 */
	private final String handle = UUID.randomUUID().toString();

	private final String name;

	private volatile IReplyStage replyStage = new IdleStage();

	/**
	 * A new running conversation; <em>name</em> only serves to identify it in logs.
	 */
	public Conversation(String name) {
		super();
		this.name = name;
	}

	/**
	 * Acknowledges the current reply stage with <em>pdu</em>. An <em>address</em> (a stage id) that
	 * is not the one of the current stage refers to an outdated stage and is ignored; a null
	 * address refers to the current stage.
	 */
	@Override
	public void acknowledge(String address, Object pdu) {
		// The stage is read once, so the id check and the acknowledgement act on the same stage
		// even if it changes meanwhile.
		IReplyStage stage = getReplyStage();
		if (address != null && !address.equals(stage.getId())) {
			Log.debug("{} ignore acknowledge of outdated stage {}", this, address);
			return;
		}
		stage.acknowledge(pdu);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// Only this future is cancelled; the followed conversation is cancelled only after
		// forwardTermination.
		return future.cancel(mayInterruptIfRunning);
	}

	@Override
	public void complete(R value) {
		// CompletableFuture keeps the first outcome; a later complete, failure or cancel has no
		// effect.
		future.complete(value);
	}

	@Override
	public void completeExceptionally(Throwable ex) {
		future.completeExceptionally(ex);
	}

	/**
	 * A new conversation that follows this one.
	 */
	protected <U> Conversation<U> derive() {
		Conversation<U> result = new Conversation<>(name);
		// The executor is copied now; a later setExecutor here does not reach conversations
		// already derived.
		result.executor = executor;
		result.followed = this;
		return result;
	}

	@Override
	public IConversation<R> exceptionally(Throwing.Function<Throwable, ? extends R> fn) {
		Conversation<R> result = derive();
		// The callback runs on the completing thread, or right away if this one is already done.
		future.whenComplete((value, ex) -> {
			if (ex == null) {
				result.complete(value);
				return;
			}
			try {
				result.complete(fn.apply(ex));
			} catch (Exception e) {
				// A failing fn replaces the original failure.
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	@Override
	public IConversation<R> exceptionallyCompose(Throwing.Function<Throwable, IConversation<R>> fn) {
		Conversation<R> result = derive();
		future.whenComplete((value, ex) -> {
			if (ex == null) {
				result.complete(value);
				return;
			}
			try {
				// If fn returns null, follow throws NullPointerException and the result fails with
				// it.
				result.follow(fn.apply(ex));
			} catch (Exception e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	/**
	 * Follow <em>conversation</em>: report its reply stage while it runs and end as it ends.
	 */
	protected <T extends R> void follow(IConversation<T> conversation) {
		// Set before the callback is registered, so the reported stage switches to the new
		// conversation at once.
		followed = conversation;
		conversation.whenComplete((value, ex) -> {
			if (ex == null) {
				complete(value);
			} else {
				completeExceptionally(ex);
			}
		});
		// If this one ended before follow, the forwardTermination callback has already run against
		// the old followed one, so the new one is cancelled here.
		if (forwardTermination && isDone()) {
			terminateFollowed();
		}
	}

	/**
	 * From now on the end of this conversation (completion, failure or cancellation) also cancels
	 * the conversation it follows, if that one is still running.
	 */
	@Override
	public void forwardTermination() {
		// Set before the callback, so a later follow sees it; an already done future runs the
		// callback at once.
		forwardTermination = true;
		future.whenComplete((value, ex) -> terminateFollowed());
	}

	/**
	 * Waits for the result; a failure is thrown as an {@link ExecutionException} with the original
	 * failure as cause, a cancellation as {@link java.util.concurrent.CancellationException}.
	 */
	@Override
	public R get() throws InterruptedException, ExecutionException {
		return future.get();
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * The failure of this conversation once done, else null.
	 */
	protected Throwable getFailure() {
		if (!future.isDone()) {
			return null;
		}
		// handle turns the outcome into the exception or null, so join never throws here.
		return future.handle((value, ex) -> ex).join();
	}

	/**
	 * The final stage for the outcome of this conversation, created on first use.
	 */
	protected synchronized IReplyStage getFinalStage() {
		// Synchronized so that concurrent callers get one stage instance and thus one stage id to
		// acknowledge.
		if (finalStage == null) {
			// Checked first because a cancelled future also counts as completed exceptionally.
			if (future.isCancelled()) {
				finalStage = new CancelStage();
			} else if (future.isCompletedExceptionally()) {
				finalStage = new ErrorStage(ExceptionTools.unwrap(getFailure()));
			} else {
				// getReplyStage calls this only once the future is done, so getNow returns the
				// real result, which may be null.
				finalStage = new ResultStage(future.getNow(null));
			}
		}
		return finalStage;
	}

	@Override
	public String getHandle() {
		return handle;
	}

	/**
	 * The name given on creation.
	 */
	public String getName() {
		return name;
	}

	@Override
	public IReplyStage getReplyStage() {
		// Once done, the final stage wins even if a followed conversation is still running.
		if (future.isDone()) {
			return getFinalStage();
		}
		// The volatile field is read once so that the check and the call use the same
		// conversation.
		IConversation<?> tempFollowed = followed;
		// A followed conversation that is done while this one awaits its completion callback no
		// longer lends its stage.
		if (tempFollowed != null && !tempFollowed.isDone()) {
			return tempFollowed.getReplyStage();
		}
		return replyStage;
	}

	@Override
	public boolean isCancelled() {
		return future.isCancelled();
	}

	@Override
	public boolean isCompletedExceptionally() {
		return future.isCompletedExceptionally();
	}

	@Override
	public boolean isDone() {
		return future.isDone();
	}

	/**
	 * Gets the conversation to follow from <em>monitorOp</em>, on the executor if one is set, else
	 * right here. This conversation then reports the reply stage of the monitored one and ends as
	 * it ends; a failing <em>monitorOp</em> fails this conversation.
	 */
	@Override
	public <E extends Exception> void monitor(Throwing.Specific.Supplier<IConversation<R>, E> monitorOp) {
		// Failures of monitorOp and of follow both fail this conversation.
		Runnable task = () -> {
			try {
				follow(monitorOp.get());
			} catch (Exception e) {
				completeExceptionally(e);
			}
		};
		ExecutorService tempExecutor = executor;
		if (tempExecutor == null) {
			task.run();
		} else {
			// An executor that rejects the task throws RejectedExecutionException to the caller,
			// and the task does not run.
			tempExecutor.execute(task);
		}
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	/**
	 * The executor running {@link #monitor(Throwing.Specific.Supplier)} operations; null runs them
	 * in the calling thread.
	 */
	@Override
	public void setExecutor(ExecutorService executor) {
		this.executor = executor;
	}

	@Override
	public void setReplyStage(IReplyStage replyStage) {
		this.replyStage = replyStage;
	}

	private void terminateFollowed() {
		IConversation<?> tempFollowed = followed;
		if (tempFollowed != null && !tempFollowed.isDone()) {
			Log.debug("{} forward termination to {}", this, tempFollowed);
			tempFollowed.cancel(true);
		}
	}

	@Override
	public <E extends Exception> IConversation<Void> thenAccept(Throwing.Specific.Consumer<R, E> fn) {
		Conversation<Void> result = derive();
		future.whenComplete((value, ex) -> {
			// A failure of this one skips fn and is passed on unchanged.
			if (ex != null) {
				result.completeExceptionally(ex);
				return;
			}
			try {
				fn.accept(value);
				// The result is done only after fn has returned.
				result.complete(null);
			} catch (Exception e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	@Override
	public <U, E extends Exception> IConversation<U> thenApply(
			Throwing.Specific.Function<? super R, ? extends U, E> fn) {
		Conversation<U> result = derive();
		future.whenComplete((value, ex) -> {
			if (ex != null) {
				result.completeExceptionally(ex);
				return;
			}
			try {
				result.complete(fn.apply(value));
			} catch (Exception e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	@Override
	public <U, E extends Exception> IConversation<U> thenCompose(
			Throwing.Specific.Function<? super R, ? extends IConversation<U>, E> fn) {
		Conversation<U> result = derive();
		future.whenComplete((value, ex) -> {
			if (ex != null) {
				result.completeExceptionally(ex);
				return;
			}
			try {
				result.follow(fn.apply(value));
			} catch (Exception e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	@Override
	public String toString() {
		return "Conversation[" + name + "," + handle + "]";
	}

	/**
	 * Runs <em>action</em> once this conversation is done; the returned conversation ends like this
	 * one, or with the exception of <em>action</em> if only that failed.
	 */
	@Override
	public <E extends Exception> IConversation<R> whenComplete(
			Throwing.Specific.BiConsumer<? super R, ? super Throwable, E> action) {
		Conversation<R> result = derive();
		future.whenComplete((value, ex) -> {
			try {
				action.accept(value, ex);
			} catch (Exception e) {
				// When both this one and action fail, the original failure wins and the exception
				// of action is dropped.
				if (ex == null) {
					result.completeExceptionally(e);
					return;
				}
			}
			if (ex == null) {
				result.complete(value);
			} else {
				result.completeExceptionally(ex);
			}
		});
		return result;
	}
}
