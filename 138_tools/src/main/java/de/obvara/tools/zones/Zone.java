package de.obvara.tools.zones;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import de.obvara.tools.function.Throwing;

/**
 * The standard {@link IZone}; the zones entered on a thread are kept on a stack of that thread.
 */
public class Zone implements IZone {

	private static final AtomicInteger Counter = new AtomicInteger();

	/**
	 * The zones entered on this thread; the top is the current zone. The root zone is never
	 * pushed.
	 */
	private static final ThreadLocal<Deque<IZone>> Entered = ThreadLocal.withInitial(ArrayDeque::new);

	private static final Zone Root = new Zone(null, ZoneSpec.with("root"));

	/**
	 * The zone the thread is in now (the root zone if none was entered).
	 */
	public static IZone getCurrent() {
		IZone zone = Entered.get().peek();
		return zone == null ? Root : zone;
	}

	/**
	 * The root of all zones.
	 */
	public static IZone getRoot() {
		return Root;
	}

	private final String name;

	private final IZone parent;

	private final ZoneSpec spec;

	protected Zone(final IZone parent, final ZoneSpec spec) {
		this.parent = parent;
		this.spec = spec == null ? new ZoneSpec() : spec;
		String specName = this.spec.getName();
		// Zones without a name get "zone-1", "zone-2" and so on from a counter shared by all
		// threads.
		this.name = specName == null ? "zone-" + Counter.incrementAndGet() : specName;
	}

	@Override
	public void enter() {
		// Pushed before the enter hook, so the hook already sees this zone as current.
		Entered.get().push(this);
		if (spec.getOnEnter() != null) {
			spec.getOnEnter().accept(this);
		}
	}

	@Override
	public IZone fork(final ZoneSpec childSpec) {
		return new Zone(this, childSpec);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IZone getParent() {
		return parent;
	}

	@Override
	public void leave() {
		// The leave hook runs while the zone is still current. The pop is in finally, so a
		// throwing hook still leaves the stack right.
		try {
			if (spec.getOnLeave() != null) {
				spec.getOnLeave().accept(this);
			}
		} finally {
			Deque<IZone> entered = Entered.get();
			// remove the topmost entry of this zone (normally the top of the stack)
			entered.removeFirstOccurrence(this);
			if (entered.isEmpty()) {
				// An empty stack is dropped, so an idle thread keeps no entry.
				Entered.remove();
			}
		}
	}

	@Override
	public String toString() {
		return "zone " + name;
	}

	@Override
	public <T> Consumer<T> wrap(final Consumer<T> consumer) {
		// Entering and leaving happen on the thread that calls the wrapper. Nested calls push the
		// zone again, and each leave removes one entry.
		return value -> {
			enter();
			try {
				consumer.accept(value);
			} finally {
				leave();
			}
		};
	}

	@Override
	public <T, E extends Exception> Throwing.Specific.Supplier<T, E> wrap(final Throwing.Specific.Supplier<T, E> supplier) {
		return () -> {
			enter();
			try {
				return supplier.get();
			} finally {
				leave();
			}
		};
	}

	@Override
	public Runnable wrap(final Runnable runnable) {
		return () -> {
			enter();
			try {
				runnable.run();
			} finally {
				leave();
			}
		};
	}
}
