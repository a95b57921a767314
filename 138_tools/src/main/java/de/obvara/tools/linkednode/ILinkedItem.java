package de.obvara.tools.linkednode;

import java.util.List;

/**
 * A linked item, described by keywords.
 */
public interface ILinkedItem extends ILinkedNode {

	/**
	 * The keywords of the item (a copy).
	 */
	public List<Keyword> getKeywords();

	/**
	 * Sets the keywords (a list of {@link Keyword}s).
	 */
	public void setKeywords(List<?> keywords);
}
