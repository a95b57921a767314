package de.obvara.tools.function;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Common predicates.
 */
public class Predicates {

	/**
	 * A predicate that accepts everything.
	 */
	public static <T> Predicate<T> beTrue() {
		return t -> true;
	}

	/**
	 * A predicate that accepts everything but <code>null</code>.
	 */
	public static <T> Predicate<T> isNotNull() {
		// Rejects null and nothing else.
		return Objects::nonNull;
	}

	private Predicates() {
		super();
	}
}
