package de.obvara.pdf.layout.element;

/**
 * A carriage return. It is not laid out; a tab right after it is not aligned to a tab stop.
 */
public class PDLCR extends PDLElement {

	public PDLCR() {
		super();
	}

	/**
	 * A control element, so it shows nothing and ends the trailing run of an aligned tab.
	 */
	@Override
	public boolean isControlElement() {
		return true;
	}
}
