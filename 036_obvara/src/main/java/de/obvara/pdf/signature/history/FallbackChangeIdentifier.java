/*
 * Serves as the last-resort identifier. It reports no change; it marks an unhandled object
 * processed when HistoryTools.secureEquals finds its base and new contents equal. Otherwise it
 * leaves the object for the context to record as unknown.
 */
package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.security.validation.IDocumentChange;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class FallbackChangeIdentifier implements IChangeIdentifier {

	public List<IDocumentChange> identifyChange(COSIndirectObject baseObject,
			COSIndirectObject newObject, IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		if (context.isProcessed(baseObject)) {
			return Collections.emptyList();
		}
		// A null newObject would throw here.
		if (HistoryTools.secureEquals(baseObject.dereference(), newObject.dereference())) {
			context.setProcessed(baseObject);
		}
		return Collections.emptyList();
	}

}
