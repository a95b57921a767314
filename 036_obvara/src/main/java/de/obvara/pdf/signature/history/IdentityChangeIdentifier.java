/*
 * Reports an indirect object as unchanged when its dereferenced base and new values are equal,
 * marking the base object processed in the shared context and returning one ignorable change;
 * otherwise it returns an empty list, which signals that it cannot describe the change.
 */
package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.signature.change.IgnorableChange;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A simple {@link IChangeIdentifier} implementation that only identifies equal
 * objects and notifies these.
 * 
 */
public class IdentityChangeIdentifier implements IChangeIdentifier {

	private final static IMessageBundle Msg = de.obvara.pdf.signature.history.PACKAGE.Messages;

	@Override
	public List<IDocumentChange> identifyChange(COSIndirectObject baseObject,
			COSIndirectObject newObject, IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		COSObject cosBaseObject = baseObject.dereference();
		// A base object that dereferences to null cannot be matched, so no change is claimed.
		if (cosBaseObject == null) {
			return Collections.emptyList();
		}
		COSObject cosNewObject = newObject.dereference();
		if (cosBaseObject.equals(cosNewObject)) {
			// Only the base object is marked processed here, not the new one.
			context.setProcessed(baseObject);
			List<IDocumentChange> changes = new ArrayList<>();
			changes.add(new IgnorableChange(Msg.getString(
					"IdentityChangeIdentifier.MessageNothingChanged" //$NON-NLS-1$
					, new Object[] { baseObject.getKey() })));
			return changes;
		}
		return Collections.emptyList();
	}
}
