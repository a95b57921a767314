package de.obvara.widget.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the widget item factories by type name, reached through {@link #get()}.
 */
public class WidgetItemOutlet {

	/**
	 * set() swaps the outlet for later get() calls; callers that kept an earlier result still use
	 * the old outlet.
	 */
	private static WidgetItemOutlet ACTIVE = new WidgetItemOutlet();

	/**
	 * @return The outlet to interact with.
	 */
	public static WidgetItemOutlet get() {
		return ACTIVE;
	}

	/**
	 * Replace the outlet to interact with.
	 */
	public static void set(WidgetItemOutlet outlet) {
		ACTIVE = outlet;
	}

	/**
	 * ConcurrentHashMap rejects null keys and values, so registering a null name or factory
	 * throws; lookup checks a null name first.
	 */
	private final Map<String, IWidgetItemFactory> factories = new ConcurrentHashMap<>();

	/**
	 * The factory registered under <code>name</code>, or null when none is (or name is null).
	 */
	public IWidgetItemFactory lookupWidgetItemFactory(String name) {
		if (name == null) {
			return null;
		}
		return factories.get(name);
	}

	/**
	 * Register <code>factory</code> under <code>name</code>, replacing an earlier one.
	 */
	public void registerWidgetItemFactory(String name, IWidgetItemFactory factory) {
		factories.put(name, factory);
	}
}
