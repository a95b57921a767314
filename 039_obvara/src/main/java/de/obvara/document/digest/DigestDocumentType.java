package de.obvara.document.digest;

/**
 * The digest document type under its former package name; it has the same {@link #ID} as
 * {@link de.obvara.document.type.digest.DigestDocumentType}.
 */
public class DigestDocumentType extends de.obvara.document.type.digest.DigestDocumentType {

	/**
	 * Redeclared with the value of the newer class, so both classes report the same identifier.
	 */
	public static final String ID = de.obvara.document.type.digest.DigestDocumentType.ID;

}
