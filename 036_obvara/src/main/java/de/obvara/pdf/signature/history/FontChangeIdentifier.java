/*
 * Classifies the differences between two revisions of a font or font descriptor object as allowed
 * or default document changes. identifyChange reads the /Type of the base revision's dictionary
 * and hands the pair to compareFont or compareFontDescriptor. Each of those marks the base object
 * processed in the shared context, so a pair is examined once. Entries are compared through
 * HistoryTools.compareDictionary with an anonymous comparator that sets two flags. A value newly
 * filled in where the base had null, under a key tied to embedding, counts as embedding, and any
 * other difference counts as a change.
 */
package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptor;
import de.obvara.pdf.font.PDFontDescriptorEmbedded;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDObject;
import de.obvara.pdf.signature.change.AllowedChange;
import de.obvara.pdf.signature.change.DefaultChange;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FontChangeIdentifier implements IChangeIdentifier {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Returns an "added" change when only the new dictionary exists, a "removed" change when only
	 * the base exists, and nothing when both are null. Otherwise it returns up to two entries, one
	 * AllowedChange for embedding and one DefaultChange for other differences. Messages always use
	 * the base object's key, so baseObject must not be null.
	 */
	protected List<IDocumentChange> basicCompareFont(
			final COSIndirectObject baseObject,
			final COSDictionary baseDict, COSDictionary newDict,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		List<IDocumentChange> changes = new ArrayList<>();

		if (baseDict == null) {
			if (newDict != null) {
				changes.add(new AllowedChange(Msg.getString(
						"FontChangeIdentifier.MessageFontAdded", baseObject.getKey()))); //$NON-NLS-1$
			}
		} else if (newDict == null) {
			changes.add(new DefaultChange(Msg.getString(
					"FontChangeIdentifier.MessageFontRemoved", baseObject.getKey()))); //$NON-NLS-1$
		} else {
			// One-element arrays let the anonymous comparator set these flags, because captured
			// locals must be effectively final.
			final boolean[] embedded = new boolean[] { false };
			final boolean[] changed = new boolean[] { false };
			HistoryTools.compareDictionary(baseDict, newDict,
					new HistoryTools.IEntryComparator() {
						@Override
                        public void compare(COSName key, COSObject baseEntry,
								COSObject newEntry) throws IOException,
								COSLoadException {
							if (HistoryTools.skipCompare(baseEntry, newEntry)) {
								// we already know that the objects belong to
								// allowed changes
								return;
							}
							if (!HistoryTools.equals(baseEntry, newEntry)) {
								if (PDFont.DK_FirstChar.equals(key)
										|| PDFont.DK_LastChar.equals(key)
										|| PDFont.DK_Widths.equals(key)
										|| PDFont.DK_FontDescriptor
												.equals(key)) {
									// A FirstChar, LastChar, Widths or FontDescriptor entry
									// appearing where the base had null counts as embedding. For
									// example, a base font without Widths that gains a Widths
									// array is flagged as embedded, while replacing an existing
									// Widths array is flagged as changed.
									if (baseEntry.isNull()) {
										embedded[0] = true;
									} else {
										changed[0] = true;
									}
								} else {
									changed[0] = true;
								}
							}
							// Reached for equal and differing entries alike, but not for entries
							// skipped above.
							HistoryTools.setProcessed(context, baseEntry,
									newEntry);
						}
					});
			// Both flags may be set, which yields an AllowedChange and a DefaultChange for the
			// same object.
			if (embedded[0]) {
				changes.add(new AllowedChange(Msg.getString(
						"FontChangeIdentifier.MessageFontEmbedded", baseObject.getKey()))); //$NON-NLS-1$
			}
			if (changed[0]) {
				changes.add(new DefaultChange(Msg.getString(
						"FontChangeIdentifier.MessageFontChanged", baseObject.getKey()))); //$NON-NLS-1$
			}
		}
		return changes;
	}

	protected List<IDocumentChange> compareFont(
			final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		// Only the base object is checked, so a later call with the same base returns an empty
		// list whatever newObject is.
		if (context.isProcessed(baseObject)) {
			// all processing is done for this pair
			return Collections.emptyList();
		} else {
			context.setProcessed(baseObject);
		}

		COSDictionary baseDict = baseObject.dereference().asDictionary();
		COSDictionary newDict = newObject.dereference().asDictionary();

		// A null from asDictionary on either side is handled there as a font added or removed.
		return basicCompareFont(baseObject, baseDict, newDict, context);
	}

	/**
	 * Unlike compareFont, this reports nothing when either side is not a dictionary. Only
	 * FontFile, FontFile2 and FontFile3 entries count toward embedding.
	 */
	protected List<IDocumentChange> compareFontDescriptor(
			final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		if (context.isProcessed(baseObject)) {
			// all processing is done for this pair
			return Collections.emptyList();
		} else {
			context.setProcessed(baseObject);
		}
		List<IDocumentChange> changes = new ArrayList<>();

		COSDictionary baseDict = baseObject.dereference().asDictionary();
		COSDictionary newDict = newObject.dereference().asDictionary();

		if (baseDict != null && newDict != null) {
			final boolean[] embedded = new boolean[] { false };
			final boolean[] changed = new boolean[] { false };
			HistoryTools.compareDictionary(baseDict, newDict,
					new HistoryTools.IEntryComparator() {
						@Override
                        public void compare(COSName key, COSObject baseEntry,
								COSObject newEntry) throws IOException,
								COSLoadException {
							if (HistoryTools.skipCompare(baseEntry, newEntry)) {
								// we already know that the objects belong to
								// allowed changes
								return;
							}
							if (!HistoryTools.equals(baseEntry, newEntry)) {
								if (PDFontDescriptorEmbedded.DK_FontFile
										.equals(key)
										|| PDFontDescriptorEmbedded.DK_FontFile2
												.equals(key)
										|| PDFontDescriptorEmbedded.DK_FontFile3
												.equals(key)) {
									// A font file stream appearing where the base entry was null
									// is embedding, and replacing an existing one is a change.
									if (baseEntry.isNull()) {
										embedded[0] = true;
									} else {
										changed[0] = true;
									}
								} else {
									changed[0] = true;
								}
							}
							HistoryTools.setProcessed(context, baseEntry,
									newEntry);
						}
					});
			// Uses the same message keys as the font dictionary case, with the descriptor's own
			// object key.
			if (embedded[0]) {
				changes.add(new AllowedChange(Msg.getString(
						"FontChangeIdentifier.MessageFontEmbedded", baseObject.getKey()))); //$NON-NLS-1$
			}
			if (changed[0]) {
				changes.add(new DefaultChange(Msg.getString(
						"FontChangeIdentifier.MessageFontChanged", baseObject.getKey()))); //$NON-NLS-1$
			}
		}
		return changes;
	}

	/**
	 * Dispatches on the base revision's /Type alone, and the new object's type is not checked. Any
	 * other type, or a non-dictionary base, gives an empty list.
	 */
	@Override
    public List<IDocumentChange> identifyChange(
			final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		COSDictionary baseDict = baseObject.dereference().asDictionary();
		if (baseDict != null) {
			if (PDFont.CN_Type_Font.equals(baseDict.get(PDObject.DK_Type))) {
				return compareFont(baseObject, newObject, context);
			}
			if (PDFontDescriptor.CN_Type_FontDescriptor.equals(baseDict
					.get(PDObject.DK_Type))) {
				return compareFontDescriptor(baseObject, newObject, context);
			}
		}
		return Collections.emptyList();
	}
}
