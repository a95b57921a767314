package de.obvara.tools.category;

import java.util.List;

/**
 * The registry of the categories of the process.
 */
public abstract class CategoryRegistry {

	/**
	 * Volatile, so a registry set by one thread is seen by others without locking.
	 */
	private static volatile CategoryRegistry Active = new StandardCategoryRegistry();

	/**
	 * The registry in use.
	 */
	public static CategoryRegistry get() {
		return Active;
	}

	/**
	 * Use <code>registry</code>.
	 */
	public static void set(final CategoryRegistry registry) {
		// Null is not checked; get() then returns null.
		Active = registry;
	}

	/**
	 * All registered categories.
	 */
	public abstract List<ICategory> getCategories();

	/**
	 * The category <code>id</code>; one that was not registered is created (as a top level
	 * category) and registered.
	 */
	public abstract ICategory lookupCategory(String id);

	/**
	 * Register <code>category</code> (it replaces one with the same id).
	 */
	public abstract void registerCategory(ICategory category);
}
