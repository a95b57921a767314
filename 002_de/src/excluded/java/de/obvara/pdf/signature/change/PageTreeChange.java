package de.obvara.pdf.signature.change;

/**
 * A {@link IPDFDocumentChange} with the title {@code pagetree}.
 */
public class PageTreeChange extends CommonDocumentChange implements
		IPDFDocumentChange {

	public PageTreeChange(String messageId) {
		// This constructor passes no severity, so the superclass default applies.
		super(messageId);
	}

	public PageTreeChange(String messageId, int severity) {
		super(messageId, severity);
	}

	@Override
	public String getType() {
		return "pagetree";
	}

}
