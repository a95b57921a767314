/*
 * Document change type for PDFs; its constants equal the getType values of the field, annotation,
 * widget and page tree changes.
 */
package de.obvara.pdf.signature.change;

import de.obvara.security.validation.IDocumentChange;

public interface IPDFDocumentChange extends IDocumentChange {

	static String TYPE_FIELD = "field";

	static String TYPE_ANNOTATION = "annotation";

	static String TYPE_WIDGET = "widget";

	static String TYPE_PAGETREE = "pagetree";

}
