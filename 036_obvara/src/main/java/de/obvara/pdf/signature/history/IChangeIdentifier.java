package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.security.validation.IDocumentChange;

import java.io.IOException;
import java.util.List;

/**
 * A worker for historical changes related to entries in document dictionaries.
 */
public interface IChangeIdentifier {

	/**
	 * Method to identify a change for a given base state to a new state
	 * considering certain entries in the document's catalog or trailer
	 * dictionary. If the change cannot be described by this instance, an empty
	 * list is returned.
	 * 
	 * @param baseObject
	 *            the base state of the entries on an entry in the historical
	 *            document
	 * @param newObject
	 *            the updated state of the entries on an entry in the historical
	 *            document
	 * @param context
	 *            the detail context of the change in total
	 * @return the list of determined {@link IDocumentChange}s or empty list if
	 *         identification fails
	 * @throws IOException
	 * @throws COSLoadException
	 */
	public List<IDocumentChange> identifyChange(COSIndirectObject baseObject,
			COSIndirectObject newObject, IChangeIdentifierContext context)
			throws IOException, COSLoadException;
}
