package de.obvara.pdf.signature.change;

/**
 * A {@link IPDFDocumentChange} with the title {@code default}.
 */
public class DefaultChange extends CommonDocumentChange implements
		IPDFDocumentChange {

	public DefaultChange(String messageId) {
		// This constructor passes no severity, so the superclass default applies.
		super(messageId);
	}

	public DefaultChange(String messageId, int severity) {
		super(messageId, severity);
	}

	@Override
	public String getType() {
		return "default";
	}
}
