package de.obvara.document.model;

/**
 * A document made of pages.
 *
 * @param <M>
 *            The type of the model this document represents.
 */
public interface IPagedDocument<M> extends IDocument<M> {

	/**
	 * @return The number of pages.
	 */
	public int getPageCount();

}
