package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.security.validation.IDocumentChange;

import java.io.IOException;
import java.util.List;

/**
 * The revision history of a PDF document: which revision defines an object, and which changes
 * the later revisions made.
 */
public interface IDocumentChangeLog {

	/**
	 * @return The changes of all revisions after revision.
	 */
	public List<IDocumentChange> getChangesAfter(COSTools.IRevision revision)
			throws IOException, COSLoadException;

	/**
	 * @return The first revision that defines object, or null if none does.
	 */
	public COSTools.IRevision getDefiningRevision(COSIndirectObject object);

}
