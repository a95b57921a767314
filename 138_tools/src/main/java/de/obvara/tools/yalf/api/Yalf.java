package de.obvara.tools.yalf.api;

import java.util.Map;

import org.slf4j.MDC;

import de.obvara.tools.yalf.common.FileHandlerFactory;
import de.obvara.tools.yalf.common.MemoryHandlerFactory;
import de.obvara.tools.yalf.handler.IFileHandler;
import de.obvara.tools.yalf.handler.IHandlerFactory;
import de.obvara.tools.yalf.handler.IMemoryHandler;

/**
 * The entry to the logging facade: handler factories and the mapped diagnostic context.
 */
public class Yalf {

	/**
	 * The mapped diagnostic context of the current thread (values that log records of the thread
	 * carry, such as a session id).
	 */
	public static class Mdc {

		/**
		 * SLF4J keeps the MDC per thread, so this object holds no state and one instance serves
		 * all threads.
		 */
		protected Mdc() {
			super();
		}

		public void clear() {
			MDC.clear();
		}

		public String get(final String key) {
			return MDC.get(key);
		}

		/**
		 * A copy of all values, or null.
		 */
		public Map<String, String> getCopy() {
			// Null when nothing has been put yet; changes to the copy do not reach the context.
			return MDC.getCopyOfContextMap();
		}

		/**
		 * Put <code>value</code> (its string) under <code>key</code>; null removes the key.
		 */
		public void put(final String key, final Object value) {
			if (value == null) {
				MDC.remove(key);
			} else {
				// The MDC holds only strings, so the value is converted now, not when a record is
				// logged.
				MDC.put(key, String.valueOf(value));
			}
		}

		public void remove(final String key) {
			MDC.remove(key);
		}
	}

	private static final Yalf Active = new Yalf();

	/**
	 * The facade in use.
	 */
	public static Yalf get() {
		return Active;
	}

	/**
	 * Shared by all threads; each call still acts on the calling thread's context.
	 */
	private final Mdc mdc = new Mdc();

	protected Yalf() {
		super();
	}

	/**
	 * A new factory for handlers of the type <code>handlerType</code> ({@link IFileHandler} or
	 * {@link IMemoryHandler}).
	 *
	 * @throws IllegalArgumentException
	 *             for other types
	 */
	public IHandlerFactory getFactory(final Class<?> handlerType) {
		// Compared by identity, so subtypes of the handler interfaces are rejected. Every call
		// returns a new factory.
		if (handlerType == IFileHandler.class) {
			return new FileHandlerFactory();
		}
		if (handlerType == IMemoryHandler.class) {
			return new MemoryHandlerFactory();
		}
		throw new IllegalArgumentException("no handler factory for " + handlerType);
	}

	/**
	 * The mapped diagnostic context of the current thread.
	 */
	public Mdc getMDC() {
		return mdc;
	}
}
