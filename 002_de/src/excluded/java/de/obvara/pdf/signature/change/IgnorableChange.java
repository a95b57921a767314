package de.obvara.pdf.signature.change;

/**
 * A {@link IPDFDocumentChange} with the title {@code ignorable}.
 */
public class IgnorableChange extends CommonDocumentChange implements
		IPDFDocumentChange {

	public IgnorableChange(String messageId) {
		// Severity is fixed at 2, the same as for allowed changes.
		super(messageId, 2);
	}

	@Override
	public String getType() {
		return "ignorable";
	}

}
