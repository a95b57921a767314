/*
 * Keeps factories keyed by their id in insertion order. A later factory with an id already held
 * replaces the earlier one and keeps its position.
 */
package com.rentatix.claptz.common.preferences;

import java.util.LinkedHashMap;
import java.util.Map;

public class StandardPreferencesPageOutlet implements IPreferencesPageOutlet {

	private Map<String, IPreferencesPageFactory> factories;

	public StandardPreferencesPageOutlet() {
		super();
		factories = new LinkedHashMap<String, IPreferencesPageFactory>();
	}

	@Override
	public IPreferencesPageFactory[] getPreferencesPageFactories() {
		return factories.values().toArray(
				new IPreferencesPageFactory[factories.size()]);
	}

	@Override
	public IPreferencesPageFactory lookupPreferencesPageFactory(String id) {
		return factories.get(id);
	}

	@Override
	public void registerPreferencesPageFactory(IPreferencesPageFactory factory) {
		factories.put(factory.getId(), factory);
	}

	@Override
	public void unregisterPreferencesPageFactory(IPreferencesPageFactory factory) {
		// Removal goes by id, so it drops whichever factory currently holds that id, even if it is
		// not the one passed in.
		factories.remove(factory.getId());
	}
}
