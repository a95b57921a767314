package de.obvara.tools.category;

/**
 * An object that belongs to a category.
 */
public interface ICategorySupport {

	/**
	 * The category of the object, or null.
	 */
	public ICategory getCategory();
}
