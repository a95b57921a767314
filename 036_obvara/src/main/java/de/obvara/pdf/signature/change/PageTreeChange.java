/*
 * Change of type "pagetree", matching the interface constant, with caller-given text and a
 * severity that defaults to 0.
 */
package de.obvara.pdf.signature.change;

public class PageTreeChange extends CommonDocumentChange implements
		IPDFDocumentChange {

	public PageTreeChange(String descriptionText) {
		super(descriptionText);
	}

	public PageTreeChange(String descriptionText, int severity) {
		super(descriptionText, severity);
	}

	@Override
	public String getType() {
		return "pagetree";
	}

}
