package de.obvara.pdf.content;

import de.obvara.pdf.pd.PDResources;

/**
 * An object owning a content stream and the resources it refers to (pages, forms).
 */
public interface IContentStreamProvider {

	/**
	 * @return the content stream, <code>null</code> if there is none
	 */
	public CSContent getContentStream();

	/**
	 * @return the resources, <code>null</code> if there are none
	 */
	public PDResources getResources();

	/**
	 * Replace the content stream.
	 *
	 * @param content the new content
	 */
	public void setContentStream(CSContent content);

}
