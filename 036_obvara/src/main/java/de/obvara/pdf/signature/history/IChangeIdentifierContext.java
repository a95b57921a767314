/*
 * Shared state for change identifiers: the base and new documents being compared, and which
 * indirect objects are already marked processed.
 */
package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.tools.attribute.IAttributeSupport;

public interface IChangeIdentifierContext extends IAttributeSupport {

	public COSDocument getBaseDocument();

	public COSDocument getNewDocument();

	public boolean isProcessed(COSIndirectObject object);

	public void setProcessed(COSIndirectObject object);
}
