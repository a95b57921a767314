package de.obvara.tools.function;

/**
 * Functional interfaces whose method may throw a checked exception. The
 * members of {@link Specific} name the exception type, the direct members
 * throw {@link Exception}.
 */
public interface Throwing {

	/**
	 * A {@link java.util.function.BiConsumer} that may throw.
	 */
	@FunctionalInterface
	public interface BiConsumer<T, U> extends Specific.BiConsumer<T, U, Exception> {
	}

	/**
	 * A {@link java.util.function.Consumer} that may throw.
	 */
	@FunctionalInterface
	public interface Consumer<T> extends Specific.Consumer<T, Exception> {
	}

	/**
	 * A {@link java.util.function.Function} that may throw.
	 */
	@FunctionalInterface
	public interface Function<T, R> extends Specific.Function<T, R, Exception> {
	}

	/**
	 * Variants that name the exception type.
	 */
	public interface Specific {

		/**
		 * A {@link java.util.function.BiConsumer} that may throw
		 * <code>E</code>.
		 */
		@FunctionalInterface
		public interface BiConsumer<T, U, E extends Exception> {
			/**
			 * No default methods are declared, so each of these stays a functional interface that
			 * a lambda can implement.
			 */
			public void accept(T t, U u) throws E;
		}

		/**
		 * A {@link java.util.function.Consumer} that may throw <code>E</code>.
		 */
		@FunctionalInterface
		public interface Consumer<T, E extends Exception> {
			public void accept(T t) throws E;
		}

		/**
		 * A {@link java.util.function.Function} that may throw <code>E</code>.
		 */
		@FunctionalInterface
		public interface Function<T, R, E extends Exception> {
			/**
			 * The Throwing members fix E to Exception, so their lambdas may throw any checked
			 * exception; OnError and Functions catch it.
			 */
			public R apply(T t) throws E;
		}

		/**
		 * A {@link java.util.function.Supplier} that may throw <code>E</code>.
		 */
		@FunctionalInterface
		public interface Supplier<T, E extends Exception> {
			/**
			 * OnError.rethrow turns a Throwing.Supplier into a plain Supplier.
			 */
			public T get() throws E;
		}
	}

	/**
	 * A {@link java.util.function.Supplier} that may throw.
	 */
	@FunctionalInterface
	public interface Supplier<T> extends Specific.Supplier<T, Exception> {
	}
}
