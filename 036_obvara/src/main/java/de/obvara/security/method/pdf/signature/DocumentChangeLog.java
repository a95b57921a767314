package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.signature.history.HistoryTools;
import de.obvara.security.validation.IDocumentChange;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link IDocumentChangeLog} of a {@link PDDocument}: the revisions are read once from the
 * document's incremental updates, and the changes after a revision are computed once per revision
 * by the change identifiers of the history package.
 */
public class DocumentChangeLog implements IDocumentChangeLog {

	private static final Logger Log = LoggerFactory
			.getLogger(DocumentChangeLog.class);

	public static DocumentChangeLog create(PDDocument doc) {
		return new DocumentChangeLog(doc);
	}

	private final PDDocument doc;

	private List<COSTools.IRevision> revisions;

	private final Map<Long, List<IDocumentChange>> changes = new HashMap<>();

	protected DocumentChangeLog(PDDocument doc) {
		super();
		this.doc = doc;
	}

	@Override
	public synchronized List<IDocumentChange> getChangesAfter(
			COSTools.IRevision revision) throws IOException, COSLoadException {
		// revisions are identified by their length in the file
		Long key = revision.getLength();
		// The synchronized method guards the plain HashMap. The history is built at most once per
		// length.
		List<IDocumentChange> result = changes.get(key);
		if (result == null) {
			result = HistoryTools.generateHistory(getDoc().cosGetDoc(), revision);
			changes.put(key, result);
		}
		return result;
	}

	@Override
	public COSTools.IRevision getDefiningRevision(COSIndirectObject object) {
		if (object == null) {
			return null;
		}
		// Only the object number is compared; the generation number is ignored.
		int objectNumber = object.getKey().getObjectNumber();
		List<COSTools.IRevision> allRevisions = getRevisions();
		// The list runs oldest first, so the earliest revision defining the number wins.
		for (COSTools.IRevision revision : allRevisions) {
			if (revision.definesObject(objectNumber)) {
				return revision;
			}
		}
		return null;
	}

	public PDDocument getDoc() {
		return doc;
	}

	/**
	 * @return The revisions of the document, oldest first; empty if they can't be read.
	 */
	public synchronized List<COSTools.IRevision> getRevisions() {
		if (revisions == null) {
			try {
				revisions = COSTools.getRevisions(getDoc().cosGetDoc());
			} catch (IOException | COSLoadException e) {
				Log.warn(e.getMessage(), e);
				return Collections.emptyList();
			}
		}
		return revisions;
	}
}
