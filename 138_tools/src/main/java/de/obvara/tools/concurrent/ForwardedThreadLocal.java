package de.obvara.tools.concurrent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A {@link ThreadLocal} whose value is forwarded to the tasks run by the
 * {@link Executor}: a task sees the values of the thread that submitted it.
 * 
 * @param <T>
 *            the type of the value
 */
public class ForwardedThreadLocal<T> extends ThreadLocal<T> {

	/**
	 * Weak keys let a thread local that is no longer referenced drop out of forwarding.
	 */
	private static final Map<ForwardedThreadLocal<?>, Boolean> INSTANCES = Collections
			.synchronizedMap(new WeakHashMap<>());

	/**
	 * Wrap <code>task</code> so that it runs with the current values of all
	 * forwarded thread locals; the previous values of the running thread are
	 * restored afterwards.
	 */
	public static Runnable forward(Runnable task) {
		List<ForwardedThreadLocal<Object>> locals;
		// Copying a view of a synchronized map needs the map's lock.
		synchronized (INSTANCES) {
			locals = new ArrayList(INSTANCES.keySet());
		}
		List<Object> values = new ArrayList<>(locals.size());
		for (ForwardedThreadLocal<Object> local : locals) {
			// The values are read now, on the submitting thread.
			values.add(local.get());
		}
		return () -> {
			List<Object> saved = new ArrayList<>(locals.size());
			for (int i = 0; i < locals.size(); i++) {
				// The running thread's own values are saved so a pooled thread gets them back
				// afterwards, and no value carries over into its next task.
				saved.add(locals.get(i).get());
				locals.get(i).set(values.get(i));
			}
			try {
				task.run();
			} finally {
				for (int i = 0; i < locals.size(); i++) {
					locals.get(i).set(saved.get(i));
				}
			}
		};
	}

	public ForwardedThreadLocal() {
		super();
		INSTANCES.put(this, Boolean.TRUE);
	}
}
