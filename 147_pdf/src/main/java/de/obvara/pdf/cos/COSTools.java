package de.obvara.pdf.cos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.st.STDocument;
import de.obvara.pdf.st.STXRefEntry;
import de.obvara.pdf.st.STXRefParser;
import de.obvara.pdf.st.STXRefSection;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorViewport;

/**
 * Helpers on COS documents, among them the revisions (incremental updates)
 * of a file.
 */
public final class COSTools {

	/**
	 * A revision of a document file: the bytes from the start up to the end
	 * of one incremental update.
	 */
	public interface IRevision {

		/**
		 * A read-only locator on the bytes of this revision.
		 */
		ILocator createLocator();

		/**
		 * True when the update ending this revision writes the object with
		 * this number.
		 */
		boolean definesObject(int objectNumber);

		/**
		 * The length of this revision in bytes.
		 */
		long getLength();

		/**
		 * The position of this revision, 0 for the first one.
		 */
		int getIndex();

		/**
		 * The document this is a revision of.
		 */
		COSDocument getDocument();
	}

	/**
	 * Holds the xref sections whose offset lies in [end of the previous revision, length).
	 */
	static class Revision implements IRevision {

		private final COSDocument document;

		private final ILocator locator;

		private final int index;

		private final long length;

		private final List<STXRefSection> sections = new ArrayList<STXRefSection>();

		Revision(COSDocument document, ILocator locator, int index, long length) {
			this.document = document;
			this.locator = locator;
			this.index = index;
			this.length = length;
		}

		@Override
		public ILocator createLocator() {
			// The view covers 0 to length and is read-only, so readers never see later updates.
			LocatorViewport result = new LocatorViewport(locator);
			result.setStart(0);
			result.setEnd(length);
			result.setReadOnly();
			return result;
		}

		@Override
		public boolean definesObject(int objectNumber) {
			// True only for an occupied entry in this revision's own sections. Objects kept from
			// earlier revisions give false.
			for (STXRefSection section : sections) {
				STXRefEntry entry = section.getEntry(objectNumber);
				if (entry != null && entry.isOccupied()) {
					return true;
				}
			}
			return false;
		}

		@Override
		public COSDocument getDocument() {
			return document;
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public long getLength() {
			return length;
		}

		@Override
		public String toString() {
			return "revision " + index + " (" + length + " bytes)"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * The revisions of the file of doc, oldest first (as it is at its
	 * locator now).
	 */
	public static List<IRevision> getRevisions(COSDocument doc)
			throws IOException, COSLoadException {
		STDocument stDoc = doc.stGetDoc();
		ILocator locator = doc.getLocator();
		// A document without a stored file has no revisions.
		if (locator == null || !locator.exists()) {
			return Collections.emptyList();
		}
		// Flushes first so the bytes read reflect pending changes.
		stDoc.flush();
		byte[] bytes = de.obvara.tools.locator.LocatorTools.getBytes(locator);
		STXRefParser parser = new STXRefParser(bytes, bytes.length);
		STXRefSection newest = parser.parse();
		List<Long> ends = parser.findRevisionEnds();
		List<IRevision> result = new ArrayList<IRevision>();
		long previousEnd = 0;
		for (int i = 0; i < ends.size(); i++) {
			long end = ends.get(i);
			Revision revision = new Revision(doc, locator, i, end);
			// Walks the chain from newest to oldest and assigns each section to the revision whose
			// byte range contains its offset.
			for (STXRefSection s = newest; s != null; s = s.getPrevious()) {
				if (s.getOffset() >= previousEnd && s.getOffset() < end) {
					revision.sections.add(s);
				}
			}
			result.add(revision);
			previousEnd = end;
		}
		// When no revision end is found but there is content, the whole file is one revision with
		// no sections, so definesObject is always false for it.
		if (result.isEmpty() && stDoc.getLength() > 0) {
			result.add(new Revision(doc, locator, 0, bytes.length));
		}
		return result;
	}

	/**
	 * The revisions after base (same length or shorter ones are left out).
	 */
	public static List<IRevision> getSubsequentRevisions(COSDocument doc,
			IRevision base) throws IOException, COSLoadException {
		List<IRevision> result = new ArrayList<IRevision>();
		for (IRevision revision : getRevisions(doc)) {
			// Compares lengths, not indices, so base may come from an earlier call of
			// getRevisions.
			if (revision.getLength() > base.getLength()) {
				result.add(revision);
			}
		}
		return result;
	}

	private COSTools() {
	}
}
