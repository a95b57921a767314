package de.obvara.tools.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Helpers for exceptions: cause chains, wrapping and unwrapping, messages.
 */
public class ExceptionTools {

	/**
	 * The exception for an invalid argument <code>name</code>.
	 */
	public static IllegalArgumentException argumentInvalid(final String name, final String reason,
			final Throwable cause) {
		// Example: name "id", reason "negative" gives "argument 'id' invalid (negative)".
		return new IllegalArgumentException("argument '" + name + "' invalid" + (reason == null ? "" : " (" + reason + ")"),
				cause);
	}

	/**
	 * The exception for a missing argument <code>name</code>.
	 */
	public static IllegalArgumentException argumentRequired(final String name) {
		return new IllegalArgumentException("argument '" + name + "' required");
	}

	/**
	 * The exception that signals a cancellation.
	 */
	public static CancellationException cancellation() {
		return new CancellationException("canceled");
	}

	/**
	 * <code>e</code> if it is a <code>type</code>, else a new <code>type</code> with
	 * <code>e</code> as cause.
	 */
	public static <T extends Throwable> T createTyped(final Throwable e, final Class<T> type) {
		if (type.isInstance(e)) {
			return type.cast(e);
		}
		return newTyped(e, type);
	}

	/**
	 * The first <code>type</code> in the cause chain of <code>e</code>, else a new
	 * <code>type</code> with <code>e</code> as cause.
	 */
	public static <T extends Throwable> T createTypedFromChain(final Throwable e, final Class<T> type) {
		T found = getFromChain(e, type);
		if (found != null) {
			return found;
		}
		return newTyped(e, type);
	}

	/**
	 * Get the result of <code>future</code>, waiting for it; the failure of the computation is
	 * thrown unchecked (unwrapped where possible), an interrupt as a cancellation.
	 */
	public static <T> T futureSimpleGet(final Future<T> future) {
		try {
			return future.get();
		} catch (InterruptedException e) {
			// Catching InterruptedException clears the flag; set it again so callers still see the
			// interrupt.
			Thread.currentThread().interrupt();
			CancellationException ce = cancellation();
			ce.initCause(e);
			throw ce;
		} catch (ExecutionException e) {
			// The computation's failure, with wrappers taken off: unchecked ones are thrown as
			// they are, checked ones inside a TunnelingException, and wrap throws an Error itself.
			throw wrap(unwrap(e));
		}
	}

	/**
	 * The causes of <code>e</code>, starting with <code>e</code> (cycles are cut).
	 */
	protected static List<Throwable> getChain(final Throwable e) {
		List<Throwable> chain = new ArrayList<Throwable>();
		// Identity map, so cycle detection does not depend on equals, which an exception may
		// override.
		Map<Throwable, Throwable> seen = new IdentityHashMap<Throwable, Throwable>();
		Throwable current = e;
		// A cause chain that loops is cut at the first exception seen again.
		while (current != null && !seen.containsKey(current)) {
			seen.put(current, current);
			chain.add(current);
			current = current.getCause();
		}
		return chain;
	}

	/**
	 * The first <code>type</code> in the cause chain of <code>e</code> (<code>e</code> itself
	 * included), or null.
	 */
	public static <T extends Throwable> T getFromChain(final Throwable e, final Class<T> type) {
		for (Throwable t : getChain(e)) {
			if (type.isInstance(t)) {
				return type.cast(t);
			}
		}
		return null;
	}

	/**
	 * A message for <code>e</code> (after taking off wrapping exceptions): its localized message,
	 * or its class name if it has none.
	 */
	public static String getMessage(final Throwable e) {
		if (e == null) {
			return "";
		}
		Throwable t = unwrap(e);
		String message = t.getLocalizedMessage();
		if (message == null || message.isEmpty()) {
			Throwable cause = t.getCause();
			// No message but a cause: an exception built with a null message and a cause saying
			// "disk full" gives its simple class name plus " (disk full)".
			if (cause != null && cause != t) {
				return t.getClass().getSimpleName() + " (" + getMessage(cause) + ")";
			}
			// No message and no cause: the fully qualified class name, so a non-null input never
			// yields null or "".
			return t.getClass().getName();
		}
		return message;
	}

	/**
	 * The first line of {@link #getMessage(Throwable)}.
	 */
	public static String getMessageShort(final Throwable e) {
		String message = getMessage(e);
		int nl = message.indexOf('\n');
		if (nl >= 0) {
			// Only the first line is kept, trimmed at both ends.
			message = message.substring(0, nl).trim();
		}
		return message;
	}

	/**
	 * The stack trace of <code>e</code> as printed by {@link Throwable#printStackTrace()}.
	 */
	public static String getStackTraceString(final Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// printStackTrace also prints the causes and suppressed exceptions.
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * <code>true</code> if <code>e</code> stands for a cancellation (a
	 * {@link CancellationException} or an {@link InterruptedException} in its chain).
	 */
	public static boolean isCancellation(final Throwable e) {
		return isInChain(e, CancellationException.class) || isInChain(e, InterruptedException.class);
	}

	/**
	 * <code>true</code> if the cause chain of <code>e</code> holds a <code>type</code>.
	 */
	public static boolean isInChain(final Throwable e, final Class<? extends Throwable> type) {
		return getFromChain(e, type) != null;
	}

	/**
	 * <code>true</code> if <code>e</code> has a known reason (a {@link KnownReason} in its
	 * chain).
	 */
	public static boolean isKnownReason(final Throwable e) {
		return isInChain(e, KnownReason.class);
	}

	/**
	 * <code>true</code> if <code>e</code> stands for a timeout.
	 */
	public static boolean isTimeout(final Throwable e) {
		return isInChain(e, TimeoutException.class) || isInChain(e, SocketTimeoutException.class);
	}

	/**
	 * <code>true</code> if <code>e</code> only wraps its cause.
	 */
	protected static boolean isWrapper(final Throwable e) {
		// Only these five types count as wrappers; any other exception with a cause is kept by
		// unwrap.
		return e instanceof TunnelingException || e instanceof InvocationTargetException
				|| e instanceof UndeclaredThrowableException || e instanceof ExecutionException
				|| e instanceof CompletionException;
	}

	/**
	 * Constructors are tried in the order (String, Throwable), (Throwable), (String), (); the
	 * message is that of the cause.
	 */
	protected static <T extends Throwable> T newTyped(final Throwable cause, final Class<T> type) {
		String message = cause == null ? null : getMessage(cause);
		try {
			try {
				Constructor<T> c = type.getConstructor(String.class, Throwable.class);
				return c.newInstance(message, cause);
			} catch (NoSuchMethodException e) {
				// try the next constructor
			}
			try {
				Constructor<T> c = type.getConstructor(Throwable.class);
				return c.newInstance(cause);
			} catch (NoSuchMethodException e) {
				// try the next constructor
			}
			try {
				Constructor<T> c = type.getConstructor(String.class);
				T result = c.newInstance(message);
				// A String-only constructor may already set a cause, and initCause on a set cause
				// throws IllegalStateException.
				if (result.getCause() == null && cause != null) {
					result.initCause(cause);
				}
				return result;
			} catch (NoSuchMethodException e) {
				// try the next constructor
			}
			T result = type.getConstructor().newInstance();
			if (cause != null) {
				result.initCause(cause);
			}
			return result;
		} catch (ReflectiveOperationException | IllegalStateException e) {
			// Also reached when the chosen constructor itself throws, which arrives as
			// InvocationTargetException.
			throw new TunnelingException("can't create " + type.getName(), cause);
		}
	}

	/**
	 * <code>e</code> as an {@link IArgs}: "type", "code", "message", and if asked for the
	 * "cause" (as args of its own) and the "stacktrace".
	 */
	public static IArgs toArgs(final Throwable e, final boolean withCause, final boolean withStackTrace) {
		IArgs args = Args.create();
		if (e == null) {
			return args;
		}
		args.put("type", e.getClass().getName());
		if (e instanceof EncodedException) {
			args.put("code", ((EncodedException) e).getCode());
		} else if (e instanceof EncodedRuntimeException) {
			args.put("code", ((EncodedRuntimeException) e).getCode());
		}
		args.put("message", getMessage(e));
		// A cause equal to the exception itself is skipped, so toArgs does not recurse on it
		// forever.
		if (withCause && e.getCause() != null && e.getCause() != e) {
			args.put("cause", toArgs(e.getCause(), withCause, withStackTrace));
		}
		if (withStackTrace) {
			args.put("stacktrace", getStackTraceString(e));
		}
		return args;
	}

	/**
	 * <code>e</code> without the exceptions that only wrap it ({@link TunnelingException},
	 * {@link InvocationTargetException}, {@link ExecutionException}, ...).
	 */
	public static Throwable unwrap(final Throwable e) {
		Throwable current = e;
		// The depth cap of 100 bounds the walk through a chain of wrappers that loops.
		int depth = 0;
		while (current != null && isWrapper(current) && current.getCause() != null && current.getCause() != current
				&& depth++ < 100) {
			current = current.getCause();
		}
		return current;
	}

	/**
	 * <code>e</code> unwrapped if that is a <code>type</code>, else a new <code>type</code> with
	 * the unwrapped exception as cause.
	 */
	public static <T extends Throwable> T unwrapTyped(final Throwable e, final Class<T> type) {
		return createTyped(unwrap(e), type);
	}

	/**
	 * The first <code>type</code> in the cause chain of <code>e</code>, else a new
	 * <code>type</code> with the unwrapped exception as cause.
	 */
	public static <T extends Throwable> T unwrapTypedFromChain(final Throwable e, final Class<T> type) {
		T found = getFromChain(e, type);
		if (found != null) {
			return found;
		}
		// The search covers the raw chain, wrappers included; only the newly made exception gets
		// the unwrapped cause.
		return newTyped(unwrap(e), type);
	}

	/**
	 * <code>e</code> as an unchecked exception: itself if it is one, else wrapped in a
	 * {@link TunnelingException}.
	 */
	public static RuntimeException wrap(final Throwable e) {
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		}
		if (e instanceof Error) {
			// An Error is thrown from here rather than returned.
			throw (Error) e;
		}
		return new TunnelingException(e);
	}

	/**
	 * <code>e</code>, a checked <code>type</code>, wrapped in an unchecked
	 * {@link TunnelingException} to be recovered with
	 * {@link #unwrapTypedFromChain(Throwable, Class)}.
	 */
	public static RuntimeException wrapTyped(final Throwable e, final Class<? extends Throwable> type) {
		// Unchecked exceptions pass through as they are, without being turned into type.
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		}
		// The typed exception sits directly under the tunnel, where getFromChain finds it.
		return new TunnelingException(createTyped(e, type));
	}

	private ExceptionTools() {
	}
}
