/*
 * Lets the change history treat an updated cross-reference stream as accounted for. identifyChange
 * marks a reference object as processed in the shared context when its stream dictionary has /Type
 * /XRef, and it returns an empty list in every case, so it never reports a change.
 */
package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDObject;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Identifier for an updated xref-stream. It marks xref stream objects as
 * processed without reporting a change.
 */
public class XRefStreamChangeIdentifier implements IChangeIdentifier {

	private final static COSName TYPE_XREF = COSName.constant("XRef");
	private final static IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public List<IDocumentChange> identifyChange(
			COSIndirectObject referenceObject,
			COSIndirectObject changedObject,
			IChangeIdentifierContext context) throws IOException, COSLoadException {

		// An object that is already marked processed is left as it is.
		if (context.isProcessed(referenceObject)) {
			return Collections.emptyList();
		}

		COSStream xRefStreamObject = referenceObject.dereference().asStream();
		if (xRefStreamObject != null) {
			COSName type = xRefStreamObject.getDict().get(PDObject.DK_Type).asName();
			// Non-stream objects, and streams of any other type, stay unmarked in the context.
			if (TYPE_XREF.equals(type)) {
				context.setProcessed(referenceObject);
			}
		}

		return Collections.emptyList();
	}

}
