package de.obvara.tools.tlv.common;

import java.util.Iterator;

/**
 * A base for objects whose data is held in a {@link TlvTemplate}.
 */
public abstract class TlvTemplateBasedObject {

	private final TlvTemplate template;

	protected TlvTemplateBasedObject(TlvTemplate template) {
		super();
		// The template is kept, not copied; changes to it show in this object.
		this.template = template;
	}

	/**
	 * The element at {@code index} of the template.
	 * 
	 * @param index
	 * @return The element
	 */
	public TlvElement getElementAt(int index) {
		// An index outside the template throws IndexOutOfBoundsException.
		return template.getElementAt(index);
	}

	/**
	 * The first element with {@code identifier} or null.
	 * 
	 * @param identifier
	 * @return The element or null
	 */
	public TlvElement getElementTagged(int identifier) {
		return template.getElementTagged(identifier);
	}

	public TlvTemplate getTemplate() {
		return template;
	}

	/**
	 * An iterator over the elements with {@code identifier}.
	 * 
	 * @param identifier
	 * @return The iterator
	 */
	public Iterator<TlvElement> iteratorTagged(int identifier) {
		return template.iteratorTagged(identifier);
	}
}
