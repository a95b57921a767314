package de.obvara.tools.function;

import java.util.function.Function;

/**
 * Helpers for functions.
 */
public class Functions {

	/**
	 * The function, answering what <code>handler</code> makes of an
	 * exception.
	 */
	public static <T, R> Function<T, R> tryCatch(
			Throwing.Function<T, R> function, Function<Exception, R> handler) {
		return t -> {
			try {
				return function.apply(t);
			} catch (Exception e) {
				// Only Exception is caught, so errors pass through; the handler's result takes the
				// place of the function's.
				return handler.apply(e);
			}
		};
	}

	private Functions() {
		super();
	}
}
