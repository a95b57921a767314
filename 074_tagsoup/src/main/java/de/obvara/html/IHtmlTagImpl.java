package de.obvara.html;

/**
 * The handler side object built for an {@link IHtmlTag}; such objects form a tree along the
 * nesting of the tags.
 */
public interface IHtmlTagImpl {

	/**
	 * The object of the enclosing tag, null at the root.
	 */
	public IHtmlTagImpl getParent();

}
