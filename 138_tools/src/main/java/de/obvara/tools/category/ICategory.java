package de.obvara.tools.category;

/**
 * A category that objects (actions, factories, tools) are grouped by; categories form a tree.
 */
public interface ICategory {

	/**
	 * The id of the category (for example "de.obvara.category.other").
	 */
	public String getId();

	/**
	 * The id of the parent category, or null for a top level category.
	 */
	public String getParentId();
}
