package de.obvara.pdf.signature.change;

/**
 * A {@link IPDFDocumentChange} with the title {@code allowed}.
 */
public class AllowedChange extends CommonDocumentChange implements
		IPDFDocumentChange {

	public AllowedChange(String messageId) {
		// Severity is fixed at 2.
		super(messageId, 2);
	}

	@Override
	public String getType() {
		return "allowed";
	}

}
