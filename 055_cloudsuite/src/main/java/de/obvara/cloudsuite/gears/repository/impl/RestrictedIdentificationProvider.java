package de.obvara.cloudsuite.gears.repository.impl;

import de.obvara.tools.concurrent.ForwardedThreadLocal;
import de.obvara.tools.crypto.api.IByteProvider;
import de.obvara.tools.crypto.api.IByteStreamProvider;
import de.obvara.tools.crypto.bytes.RandomByteProvider;
import de.obvara.tools.encoding.Base64;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * An {@link IByteProvider} based on a restricted identification. Inside a
 * restricted identification scope the bytes of the current identification are
 * supplied; outside of it a random value, created once per provider instance,
 * is supplied.
 */
public class RestrictedIdentificationProvider implements IByteProvider {
	/**
	 * Marker pushed for a null identification, because ArrayDeque rejects null elements.
	 */
	private static final Object NULL = new Object();

	private static final int KEY_SIZE = 16;

	private static final IByteStreamProvider RANDOM_BYTE_PROVIDER = new RandomByteProvider();

	/**
	 * One stack per thread, so enter/leave scopes nest; the innermost identification is on top.
	 */
	private static final ThreadLocal<Deque<Object>> values = new ForwardedThreadLocal<Deque<Object>>() {
		@Override
		protected Deque<Object> initialValue() {
			return new ArrayDeque<>();
		}
	};

	/**
	 * Enter a restricted identification
	 * 
	 * @param value
	 *            a String or a byte[] random identification.
	 * 
	 */
	public static void enter(Object value) {
		Deque<Object> valueHolder = values.get();
		// A null value still opens a scope, and inside it the random per-instance bytes are
		// supplied.
		valueHolder.push((value == null) ? NULL : value);
	}

	/**
	 * @return The restricted identification in scope or {@code null} if there is
	 *         not scope.
	 */
	public static Object getRestrictedIdentification() {
		Deque<Object> valueHolder = values.get();
		// Returns null when no scope is open, since peek on an empty deque yields null.
		return valueHolder.peek();
	}

	/**
	 * Leave a restricted identification section. Must match a previous
	 * {@link #enter(Object)}.
	 */
	public static void leave() {
		Deque<Object> valueHolder = values.get();
		// Throws if called without a matching enter, as pop on an empty deque fails.
		valueHolder.pop();
	}

	/**
	 * Replace the current restricted identification.Can be called inside a
	 * {@link #enter(Object)}/ {@link #leave()} section.
	 * 
	 * @param value
	 *            replace the current random identification with the provided
	 *            {@code value}.
	 */
	public static void swap(Object value) {
		Deque<Object> valueHolder = values.get();
		// Requires an open scope; the depth of the stack is unchanged.
		valueHolder.pop();
		valueHolder.push((value == null) ? NULL : value);
	}

	private byte[] random;

	public RestrictedIdentificationProvider() {
	}

	@Override
	public byte[] getBytes() throws IOException {
		Object ri = getRestrictedIdentification();
		if ((ri == null) || (ri == NULL)) {
			// The random value is created lazily once per instance and shared across threads, so
			// creation is synchronized.
			synchronized (this) {
				if (random == null) {
					random = RANDOM_BYTE_PROVIDER.getBytes(KEY_SIZE);
				}
				// Copies are returned so callers cannot alter the stored value.
				return random.clone();
			}
		}
		if (ri instanceof byte[]) {
			return ((byte[]) ri).clone();
		}
		if (ri instanceof String) {
			// String identifications are taken as Base64 text.
			return Base64.decode((String) ri);
		}
		throw new IOException("restricted identification '" + ri + "' not supported");
	}
}
