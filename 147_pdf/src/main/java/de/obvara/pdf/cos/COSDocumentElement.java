package de.obvara.pdf.cos;

/**
 * The common base of everything that can appear as a value in a COS
 * container: a direct {@link COSObject} or a reference to an indirect one
 * ({@link COSIndirectObject}).
 */
public abstract class COSDocumentElement {

	/**
	 * Only subclasses create instances; the container hooks do nothing by default, and
	 * COSIndirectObject overrides them to count the containers that hold it.
	 */
	protected COSDocumentElement() {
	}

	/**
	 * The object this element stands for: the object itself, or the target of
	 * a reference.
	 *
	 * @return the real object (never null; {@link COSNull#NULL} when a
	 *         reference leads nowhere)
	 */
	public abstract COSObject dereference();

	/**
	 * The document this element belongs to, or null.
	 *
	 * @return the document
	 */
	public abstract COSDocument getDoc();

	/**
	 * True when this element is a reference to an indirect object.
	 *
	 * @return whether this is a reference
	 */
	public abstract boolean isReference();

	/**
	 * The element to put into a container for this element (the reference of
	 * an indirect object, the object itself otherwise).
	 *
	 * @return the container element
	 */
	protected abstract COSDocumentElement containable();

	/**
	 * Called when this element is put into container.
	 *
	 * @param container the new container
	 */
	protected void addContainer(COSObject container) {
	}

	/**
	 * Called when this element is removed from container.
	 *
	 * @param container the old container
	 */
	protected void removeContainer(COSObject container) {
	}
}
