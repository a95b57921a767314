package de.obvara.pdf.layout.element;

/**
 * A line feed: the layouter starts a new line after it.
 */
public class PDLLF extends PDLElement {

	public PDLLF() {
		super();
	}

	/**
	 * A line feed with the height of an empty line in the current text format.
	 */
	public PDLLF(float height) {
		super();
		setHeight(height);
	}

	/**
	 * A control element, so it ends the trailing run of a right or center aligned tab.
	 */
	@Override
	public boolean isControlElement() {
		return true;
	}
}
