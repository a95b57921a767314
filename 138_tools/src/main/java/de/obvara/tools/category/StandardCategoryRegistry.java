package de.obvara.tools.category;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The standard {@link CategoryRegistry}, kept in memory.
 */
public class StandardCategoryRegistry extends CategoryRegistry {

	/** The category of objects that belong to no other. */
	public static final ICategory OTHER = new GenericCategory("de.obvara.category.other", null);

	private final Map<String, ICategory> categories = new ConcurrentHashMap<String, ICategory>();

	public StandardCategoryRegistry() {
		super();
		// OTHER is present from construction on, before anything else registers.
		registerCategory(OTHER);
	}

	@Override
	public List<ICategory> getCategories() {
		return new ArrayList<ICategory>(categories.values());
	}

	@Override
	public ICategory lookupCategory(final String id) {
		if (id == null) {
			// ConcurrentHashMap takes no null key, so a null id gives null instead.
			return null;
		}
		// Atomic, so concurrent lookups of a new id get the same instance.
		return categories.computeIfAbsent(id, key -> new GenericCategory(key, null));
	}

	@Override
	public void registerCategory(final ICategory category) {
		// The id must not be null; the map rejects null keys.
		categories.put(category.getId(), category);
	}
}
