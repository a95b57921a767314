package de.obvara.tools.infoset;

/**
 * An infoset document holding a root element.
 */
public interface IDocument {

	/**
	 * The root element, <code>null</code> if none is set.
	 */
	public IElement getRootElement();

	/**
	 * Set the root element; it becomes part of this document.
	 */
	public void setRootElement(IElement element);

}
