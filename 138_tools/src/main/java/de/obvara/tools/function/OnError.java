package de.obvara.tools.function;

import de.obvara.tools.yalf.api.ILogger;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Adapts throwing functions ({@link Throwing}) to the plain functional
 * interfaces, deciding what happens with an exception: rethrow it unchecked or
 * log it and use a fallback.
 */
public class OnError {

	/**
	 * The function, logging an exception and answering the fallback instead.
	 */
	public static <T, R> Function<T, R> log(Throwing.Function<T, R> function,
			ILogger log, Supplier<R> fallback) {
		return t -> {
			try {
				return function.apply(t);
			} catch (Exception e) {
				// Only exceptions are caught, so errors propagate; the message may be null, the
				// exception is logged in full.
				log.warn(e.getMessage(), e);
				// The fallback is asked for only on failure.
				return fallback.get();
			}
		};
	}

	/**
	 * The function, logging an exception to a SLF4J logger and answering the fallback instead.
	 */
	public static <T, R> Function<T, R> log(Throwing.Function<T, R> function,
			org.slf4j.Logger log, Supplier<R> fallback) {
		return t -> {
			try {
				return function.apply(t);
			} catch (Exception e) {
				// Same handling as the ILogger variant.
				log.warn(e.getMessage(), e);
				return fallback.get();
			}
		};
	}

	/**
	 * The function, rethrowing an exception unchecked (a
	 * {@link RuntimeException} as it is, any other wrapped).
	 */
	public static <T, R> Function<T, R> rethrow(Throwing.Function<T, R> function) {
		return t -> {
			try {
				return function.apply(t);
			} catch (Exception e) {
				throw unchecked(e);
			}
		};
	}

	/**
	 * The supplier, rethrowing an exception unchecked.
	 */
	public static <T> Supplier<T> rethrow(Throwing.Supplier<T> supplier) {
		return () -> {
			try {
				return supplier.get();
			} catch (Exception e) {
				throw unchecked(e);
			}
		};
	}

	/**
	 * The consumer, rethrowing an exception unchecked.
	 */
	public static <T> Consumer<T> rethrowConsumer(Throwing.Consumer<T> consumer) {
		return t -> {
			try {
				consumer.accept(t);
			} catch (Exception e) {
				throw unchecked(e);
			}
		};
	}

	/**
	 * A RuntimeException is returned as is so that callers can still catch its own type; a checked
	 * one is wrapped, keeping its message.
	 */
	static RuntimeException unchecked(Exception e) {
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		}
		return new RuntimeException(e.getMessage(), e);
	}

	private OnError() {
		super();
	}
}
