package de.obvara.pdf.xmp;

/**
 * The XMP metadata of a document can't be read or written.
 */
public class XMPStructureException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible while the fields of this class are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public XMPStructureException(String message) {
		super(message);
	}

	public XMPStructureException(String message, Throwable cause) {
		super(message, cause);
	}
}
