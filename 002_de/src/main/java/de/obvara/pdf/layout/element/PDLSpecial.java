package de.obvara.pdf.layout.element;

/**
 * A placeholder that reserves a rectangle of a given size in the text flow and shows nothing.
 */
public class PDLSpecial extends PDLElement {

	/**
	 * Its size is set through the inherited setters; the inherited writeOn draws nothing.
	 */
	public PDLSpecial() {
		super();
	}
}
