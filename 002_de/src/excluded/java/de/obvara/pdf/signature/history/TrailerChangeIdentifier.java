/*
 * Classifies a change to the trailer or to the document information dictionary referenced by the
 * trailer's /Info entry. identifyChange matches the changed object by identity, first against the
 * base document's trailer and then against its /Info object. It routes a match to compareTrailer
 * or to the indirect compareInfoDict, both of which claim the object in the shared context so that
 * a repeat call for it returns an empty list. compareTrailer looks only into /Info.
 * compareInfoDict reports edited entries as ignorable, but reports a whole dictionary appearing or
 * disappearing as a default change.
 */
package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSInfoDict;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSTrailer;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.signature.change.DefaultChange;
import de.obvara.pdf.signature.change.IgnorableChange;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrailerChangeIdentifier implements IChangeIdentifier {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Compares two information dictionaries. If either side is null, the whole dictionary was
	 * added or removed, which gives one DefaultChange.
	 */
	protected List<IDocumentChange> compareInfoDict(
			final COSDictionary base, final COSDictionary changed,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		if (null == base) {
			if (null != changed) {
				changes.add(new DefaultChange(Msg.getString("TrailerChangeIdentifier.MessageInfodictChanged"))); //$NON-NLS-1$
			}
		} else if (null == changed) {
			changes.add(new DefaultChange(Msg.getString("TrailerChangeIdentifier.MessageInfodictChanged"))); //$NON-NLS-1$
		} else {
			// Each differing entry adds one IgnorableChange. /ModDate, /CreationDate, /Producer,
			// /Creator and /Title each get their own message, and any other key gets the general
			// info message, so editing /Title and /Subject gives two records.
			HistoryTools.IEntryComparator comparator = new HistoryTools.IEntryComparator() {
				@Override
				public void compare(final COSName key, final COSObject aV,
						final COSObject bV) throws IOException, COSLoadException {
					if (HistoryTools.skipCompare(aV, bV)) {
						return;
					}
					if (!HistoryTools.equals(aV, bV)) {
						if (COSInfoDict.DK_ModDate.equals(key)) {
							changes
									.add(new IgnorableChange(
											Msg.getString("TrailerChangeIdentifier.MessageModDateChanged"))); //$NON-NLS-1$
						} else if (COSInfoDict.DK_CreationDate.equals(key)) {
							changes
									.add(new IgnorableChange(
											Msg.getString("TrailerChangeIdentifier.MessageCreationDateChanged"))); //$NON-NLS-1$
						} else if (COSInfoDict.DK_Producer.equals(key)) {
							changes
									.add(new IgnorableChange(
											Msg.getString("TrailerChangeIdentifier.MessageProducerChanged"))); //$NON-NLS-1$
						} else if (COSInfoDict.DK_Creator
								.equals(key)) {
							changes
									.add(new IgnorableChange(
											Msg.getString("TrailerChangeIdentifier.MessageCreatorChanged"))); //$NON-NLS-1$
						} else if (COSInfoDict.DK_Title
								.equals(key)) {
							changes
									.add(new IgnorableChange(
											Msg.getString("TrailerChangeIdentifier.MessageTitleChanged"))); //$NON-NLS-1$
						} else {
							changes
									.add(new IgnorableChange(
											Msg.getString("TrailerChangeIdentifier.MessageInfodictChanged"))); //$NON-NLS-1$
						}
					}
					// Runs for both equal and differing values, but not for entries that
					// skipCompare filters out.
					HistoryTools.setProcessed(context, aV, bV);
				}

			};
			HistoryTools.compareDictionary(base, changed, comparator);
		}
		return changes;
	}

	/**
	 * Handles an /Info dictionary stored as its own indirect object. The processed guard stops a
	 * second call for the same object from reporting again.
	 */
	protected List<IDocumentChange> compareInfoDict(
			final COSIndirectObject base, final COSIndirectObject changed,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		if (context.isProcessed(base)) {
			return Collections.emptyList();
		} else {
			context.setProcessed(base);
		}
		return compareInfoDict(base.dereference().asDictionary(), changed
				.dereference().asDictionary(), context);
	}

	protected List<IDocumentChange> compareTrailer(
			final COSIndirectObject base, final COSIndirectObject changed,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		if (context.isProcessed(base)) {
			return Collections.emptyList();
		} else {
			context.setProcessed(base);
		}

		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		final COSDictionary baseD = base.dereference().asDictionary();
		final COSDictionary changedD = changed.dereference().asDictionary();
		if (null == baseD) {
			if (null != changedD) {
				changes.add(new DefaultChange(Msg.getString("TrailerChangeIdentifier.MessageTrailerChanged"))); //$NON-NLS-1$
			}
		} else if (null == changedD) {
			changes.add(new DefaultChange(Msg.getString("TrailerChangeIdentifier.MessageTrailerChanged"))); //$NON-NLS-1$
		} else {
			// Only /Info is examined here. Changes to any other trailer entry produce no record,
			// although their values are still marked processed.
			HistoryTools.IEntryComparator comparator = new HistoryTools.IEntryComparator() {
				@Override
				public void compare(final COSName key, final COSObject aV,
						final COSObject bV) throws IOException,
						COSLoadException {
					if (COSTrailer.DK_Info.equals(key)) {
						changes.addAll(compareInfoDict(aV
								.asDictionary(), bV.asDictionary(), context));
					}
					HistoryTools.setProcessed(context, aV, bV);
				}
			};
			HistoryTools.compareDictionary(baseD, changedD, comparator);
		}
		return changes;
	}

	@Override
	public List<IDocumentChange> identifyChange(final COSIndirectObject base,
			final COSIndirectObject changed,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		// A missing trailer, or an object that is neither the trailer nor the /Info target, gives
		// an empty list.
		final COSTrailer trailer = context.getBaseDocument().getTrailer();
		if (null != trailer) {
			if (trailer.cosGetObject().getIndirectObject() == base) {
				return compareTrailer(base, changed, context);
			} else {
				final COSDictionary trailerDict = trailer.cosGetDict();
				if (trailerDict.get(COSTrailer.DK_Info).getIndirectObject() == base) {
					return compareInfoDict(base, changed, context);
				}
			}
		}
		return Collections.emptyList();
	}
}
