/*
 * Generic change of type "default" with caller-given text; its severity is 0 unless passed
 * explicitly.
 */
package de.obvara.pdf.signature.change;

public class DefaultChange extends CommonDocumentChange implements IPDFDocumentChange {

	public DefaultChange(String descriptionText) {
		super(descriptionText);
	}

	public DefaultChange(String descriptionText, int severity) {
		super(descriptionText, severity);
	}

	@Override
	public String getType() {
		return "default";
	}

}
