package de.obvara.security.device.pool.device;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.List;

// The application wide registry of pools (see IPoolRegistry).
/**
 * The default {@link IPoolRegistry}, one per VM ({@link #get()}).
 */
public class PoolRegistry implements IPoolRegistry {

	/**
	 * The attribute named in the change events of this registry.
	 */
	public static final String ATTR_POOLS = "pools"; //$NON-NLS-1$

	/**
	 * Created when the class loads, so get() never returns null and needs no lock.
	 */
	private static final PoolRegistry Active = new PoolRegistry();

	/**
	 * The registry of this VM.
	 *
	 * @return The registry, never <code>null</code>.
	 */
	public static PoolRegistry get() {
		return Active;
	}

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * Guarded by the registry's monitor.
	 */
	private final List<CommonPool> pools = new ArrayList<>();

	protected PoolRegistry() {
		super();
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public synchronized CommonPool[] getPools() {
		// A copy, so callers can iterate without holding the lock.
		return pools.toArray(new CommonPool[pools.size()]);
	}

	@Override
	public synchronized CommonPool lookupPool(String id) {
		for (CommonPool pool : pools) {
			// A pool without an id is never found, and lookupPool(null) returns null.
			if (pool.getId() != null && pool.getId().equals(id)) {
				return pool;
			}
		}
		return null;
	}

	@Override
	public void registerPool(CommonPool pool) {
		if (pool == null) {
			return;
		}
		synchronized (this) {
			// A pool registered twice is ignored, and no event is sent.
			if (pools.contains(pool)) {
				return;
			}
			pools.add(pool);
		}
		// The event is sent after the lock is released, so listeners run without the registry
		// lock; old value null, new value the pool.
		triggerEvent(new AttributeChangedEvent<>(this, ATTR_POOLS, null, pool));
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	protected void triggerEvent(Event event) {
		dispatcher.handleEvent(event);
	}

	@Override
	public void unregisterPool(CommonPool pool) {
		synchronized (this) {
			// A null or unknown pool changes nothing and sends no event.
			if (pool == null || !pools.remove(pool)) {
				return;
			}
		}
		// Old value the pool, new value null.
		triggerEvent(new AttributeChangedEvent<>(this, ATTR_POOLS, pool, null));
	}

}
