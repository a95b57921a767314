package de.obvara.pdf.layout.element;

/**
 * A form feed: like a line feed, and the content following it starts on a new area (page).
 */
public class PDLFF extends PDLElement {

	public PDLFF() {
		super();
	}

	/**
	 * Forced, unlike CR and LF; as a control element it also ends a tab's trailing run.
	 */
	@Override
	public boolean isForced() {
		return true;
	}

	@Override
	public boolean isControlElement() {
		return true;
	}
}
