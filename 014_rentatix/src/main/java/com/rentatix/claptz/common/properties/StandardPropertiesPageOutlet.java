/*
 * Keeps page factories keyed by id in insertion order, so getPropertiesPageFactories returns them
 * in registration order.
 */
package com.rentatix.claptz.common.properties;

import java.util.LinkedHashMap;
import java.util.Map;

public class StandardPropertiesPageOutlet implements IPropertiesPageOutlet {

	private Map<String, IPropertiesPageFactory> factories = new LinkedHashMap<String, IPropertiesPageFactory>();

	@Override
	public IPropertiesPageFactory[] getPropertiesPageFactories() {
		return factories.values().toArray(
				new IPropertiesPageFactory[factories.size()]);
	}

	@Override
	public IPropertiesPageFactory lookupPropertiesPageFactory(String id) {
		return factories.get(id);
	}

	@Override
	public void registerPropertiesPageFactory(IPropertiesPageFactory factory) {
		// A second factory with the same id replaces the first but keeps the first one's position.
		factories.put(factory.getId(), factory);
	}

	@Override
	public void unregisterPropertiesPageFactory(IPropertiesPageFactory factory) {
		// Removal is by id, so it removes whichever factory currently holds that id.
		factories.remove(factory.getId());
	}

}
