/*
 * Change of type "ignorable" with caller-given text and a fixed severity of 2.
 */
package de.obvara.pdf.signature.change;

public class IgnorableChange extends CommonDocumentChange implements
		IPDFDocumentChange {

	public IgnorableChange(String descriptionText) {
		super(descriptionText, 2);
	}

	@Override
	public String getType() {
		return "ignorable";
	}

}
