package de.obvara.tools.component;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A shared object, created on the first {@link #acquire()} and destroyed when the last holder
 * releases it. Holders of the same type and key share one instance.
 * 
 * @param <T>
 *            The type of the shared object
 */
public class ReferenceCounted<T> {

	/**
	 * Holds every holder and is also the lock for every count and value, so holders of different
	 * keys share one lock.
	 */
	private static final Map<String, ReferenceCounted<?>> Registry = new HashMap<>();

	/**
	 * The holder of the object of <code>type</code> known as <code>key</code>; the creator and
	 * destroyer of the first call for that key are used.
	 */
	@SuppressWarnings("unchecked")
	public static <T> ReferenceCounted<T> get(Class<T> type, String key, Supplier<? extends T> creator,
			Consumer<? super T> destroyer) {
		// The class name is part of the key, so one key under two types gives two holders, e.g.
		// "java.lang.String:db".
		String registryKey = type.getName() + ":" + key;
		synchronized (Registry) {
			ReferenceCounted<T> result = (ReferenceCounted<T>) Registry.get(registryKey);
			if (result == null) {
				// Later calls with this key get this holder; their creator and destroyer are not
				// used.
				result = new ReferenceCounted<>(registryKey, creator, destroyer);
				Registry.put(registryKey, result);
			}
			return result;
		}
	}

	private int count;

	private final Supplier<? extends T> creator;

	private final Consumer<? super T> destroyer;

	private final String key;

	private T value;

	protected ReferenceCounted(String key, Supplier<? extends T> creator, Consumer<? super T> destroyer) {
		super();
		this.key = key;
		this.creator = creator;
		this.destroyer = destroyer;
	}

	/**
	 * Add a reference; the first one creates the object.
	 */
	public T acquire() {
		synchronized (Registry) {
			// A null value from an earlier creator call is created again on the next acquire.
			if (count == 0 || value == null) {
				value = creator.get();
			}
			count++;
			Registry.put(key, this);
			return value;
		}
	}

	/**
	 * The shared object, <code>null</code> if not acquired.
	 */
	public T get() {
		synchronized (Registry) {
			return value;
		}
	}

	public int getCount() {
		synchronized (Registry) {
			return count;
		}
	}

	/**
	 * Remove a reference; the last one destroys the object, after passing it to
	 * <code>beforeDestroy</code> (if not <code>null</code>).
	 */
	public void release(Consumer<? super T> beforeDestroy) {
		T destroy = null;
		synchronized (Registry) {
			// A release without a matching acquire is ignored, so the count never drops below
			// zero.
			if (count == 0) {
				return;
			}
			count--;
			if (count == 0) {
				destroy = value;
				value = null;
			}
		}
		// The callbacks run outside the lock; beforeDestroy always runs before the destroyer.
		if (destroy != null) {
			if (beforeDestroy != null) {
				beforeDestroy.accept(destroy);
			}
			if (destroyer != null) {
				destroyer.accept(destroy);
			}
		}
	}

}
