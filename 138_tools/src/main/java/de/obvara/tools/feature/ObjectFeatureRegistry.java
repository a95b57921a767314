package de.obvara.tools.feature;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The standard {@link IObjectFeatureRegistry}: one implementation per feature id, independent of
 * the context.
 */
public class ObjectFeatureRegistry implements IObjectFeatureRegistry {

	private final Map<String, IObjectFeatureImpl> impls = new LinkedHashMap<>();

	public ObjectFeatureRegistry() {
		super();
	}

	@Override
	public synchronized IObjectFeatureImpl lookupFeatureImpl(IObjectFeature feature, Object context) {
		// context is ignored, and a null feature finds nothing.
		return feature == null ? null : impls.get(feature.getId());
	}

	@Override
	public synchronized void registerFeatureImpl(IObjectFeatureImpl impl) {
		// impl and its feature must not be null. A second implementation with the same feature id
		// replaces the first.
		impls.put(impl.getFeature().getId(), impl);
	}

}
