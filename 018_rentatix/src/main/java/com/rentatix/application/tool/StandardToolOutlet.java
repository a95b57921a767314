package com.rentatix.application.tool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The standard registry of tool factories, in the order of registration; a factory registered
 * again under the same id replaces the earlier one.
 */
public class StandardToolOutlet implements IToolOutlet {

	private final Map<String, IToolFactory> factories = new LinkedHashMap<String, IToolFactory>();

	public StandardToolOutlet() {
		super();
	}

	@Override
	public synchronized IToolFactory[] getToolFactories() {
		// A copy taken under the lock, so callers can walk it while factories are registered or
		// unregistered.
		return factories.values().toArray(new IToolFactory[factories.size()]);
	}

	@Override
	public synchronized IToolFactory lookupToolFactory(String id) {
		return factories.get(id);
	}

	@Override
	public synchronized void registerToolFactory(IToolFactory factory) {
		factories.put(factory.getId(), factory);
	}

	@Override
	public synchronized void unregisterToolFactory(IToolFactory factory) {
		// Removes only this very instance; unregistering a factory that was replaced under its id
		// leaves the replacement registered.
		if (factories.get(factory.getId()) == factory) {
			factories.remove(factory.getId());
		}
	}
}
