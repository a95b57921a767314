package de.obvara.pdf.layout.element;

/**
 * Marks the start of a line; it takes no space.
 */
public class PDLLineStart extends PDLElement {

	public PDLLineStart() {
		super();
	}

	/**
	 * A control element, so it ends a tab's trailing run and shows nothing.
	 */
	@Override
	public boolean isControlElement() {
		return true;
	}
}
