package de.obvara.tools.zones;

import java.util.function.Consumer;

import de.obvara.tools.function.Throwing;

/**
 * A context that code runs in on a thread: entered and left around a piece of work, it runs the
 * hooks of its {@link ZoneSpec} and makes itself the current zone of the thread (see
 * {@link Zone#getCurrent()}). Zones form a tree: a zone is forked from its parent.
 */
public interface IZone {

	/**
	 * Make this zone the current zone of the thread and run its enter hook.
	 */
	public void enter();

	/**
	 * A new child zone of this zone.
	 */
	public IZone fork(ZoneSpec spec);

	/**
	 * The name of the zone (for logs).
	 */
	public String getName();

	/**
	 * The zone this one was forked from, or null for the root zone.
	 */
	public IZone getParent();

	/**
	 * Run the leave hook of this zone and make the zone entered before it current again.
	 */
	public void leave();

	/**
	 * <code>consumer</code> wrapped so that it runs in this zone, on whatever thread it is called.
	 */
	public <T> Consumer<T> wrap(Consumer<T> consumer);

	/**
	 * <code>supplier</code> wrapped so that it runs in this zone, on whatever thread it is called.
	 */
	public <T, E extends Exception> Throwing.Specific.Supplier<T, E> wrap(Throwing.Specific.Supplier<T, E> supplier);

	/**
	 * <code>runnable</code> wrapped so that it runs in this zone, on whatever thread it is called.
	 */
	public Runnable wrap(Runnable runnable);
}
