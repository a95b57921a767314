package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDObject;
import de.obvara.security.validation.IDocumentChange;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * This helper can determine if a stream contains XREF information only.
 * 
 */
public class XRefStreamChangeIdentifier implements IChangeIdentifier {

	private static final COSName TYPE_XREF = COSName.constant("XRef"); //$NON-NLS-1$

	/**
	 * Identify changes.
	 * 
	 * @param baseObject
	 *            The object to compare in the base document
	 * @param newObject
	 *            The object to compare in the new document (newer)
	 * @param context
	 *            Context for document changes analysis
	 * @return A list of changes found
	 * @throws IOException
	 * @throws COSLoadException
	 */
	public List<IDocumentChange> identifyChange(COSIndirectObject baseObject,
			COSIndirectObject newObject, IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		// Produces no changes at all; it only marks cross reference streams as processed so they
		// are not reported as modifications.
		if (context.isProcessed(baseObject)) {
			return Collections.emptyList();
		}
		COSStream baseStream = baseObject.dereference().asStream();
		// Non-stream objects and streams of any other Type are left unmarked for other
		// identifiers.
		if (baseStream != null) {
			COSName type = baseStream.getDict().get(PDObject.DK_Type)
					.asName();
			if (TYPE_XREF.equals(type)) {
				context.setProcessed(baseObject);
			}
		}
		return Collections.emptyList();
	}
}
