/*
 * Decides whether an object pair from two revisions of a PDF is the base document's trailer or its
 * Info dictionary, and if so lists the differences as change records. identifyChange compares the
 * base object by reference identity with the trailer's own indirect object and with the object its
 * Info entry points to. It then hands off to compareTrailer or to the indirect compareInfoDict.
 * Both of those record the base object as processed in the shared context first, so a second
 * request for the same object yields an empty list. Only a dictionary appearing or disappearing
 * counts as a DefaultChange; differing Info entries are reported as IgnorableChange.
 */
package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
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

/**
 * This helper can determine if a trailer or its info dictionary has changed.
 */
public class TrailerChangeIdentifier implements IChangeIdentifier {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Compare info dicts.
	 * 
	 * @param baseDict
	 * @param newDict
	 * @param context
	 * @return A list of changes found
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected List<IDocumentChange> compareInfoDict(COSDictionary baseDict,
			COSDictionary newDict, final IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		// Filled from inside the anonymous comparator below, which is why the list is final.
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		// A dictionary present on only one side is reported once as a DefaultChange; if both are
		// null, nothing is reported and the empty list is returned.
		if (baseDict == null) {
			if (newDict != null) {
				changes.add(new DefaultChange(Msg.getString(
						"TrailerChangeIdentifier.MessageInfodictChanged", //$NON-NLS-1$
						new Object[0])));
			}
		} else {
			if (newDict == null) {
				changes
						.add(new DefaultChange(
								Msg
										.getString(
												"TrailerChangeIdentifier.MessageInfodictChanged", new Object[0]))); //$NON-NLS-1$
			} else {
				// HistoryTools.compareDictionary drives the per-key callback, so each entry pair
				// is examined in compare rather than in this method's body.
				HistoryTools.compareDictionary(baseDict, newDict,
						new HistoryTools.IEntryComparator() {
							public void compare(COSName key,
									COSObject baseEntry, COSObject newEntry)
									throws IOException, COSLoadException {
								// Pairs that skipCompare rules out return early and, unlike equal
								// or differing pairs, are not marked processed.
								if (HistoryTools.skipCompare(baseEntry,
										newEntry)) {
									return;
								}
								if (!HistoryTools.equals(baseEntry, newEntry)) {
									// Every differing entry yields an IgnorableChange; the key
									// only selects the message. ModDate, CreationDate, Producer,
									// Creator and Title have their own texts, and any other key
									// falls back to the generic info-dictionary message, so a
									// differing Author entry is still ignorable.
									if (COSInfoDict.DK_ModDate.equals(key)) {
										changes
												.add(new IgnorableChange(
														Msg
																.getString(
																		"TrailerChangeIdentifier.MessageModDateChanged", new Object[0]))); //$NON-NLS-1$
									} else if (COSInfoDict.DK_CreationDate
											.equals(key)) {
										changes
												.add(new IgnorableChange(
														Msg
																.getString(
																		"TrailerChangeIdentifier.MessageCreationDateChanged", new Object[0]))); //$NON-NLS-1$
									} else if (COSInfoDict.DK_Producer
											.equals(key)) {
										changes
												.add(new IgnorableChange(
														Msg
																.getString(
																		"TrailerChangeIdentifier.MessageProducerChanged", new Object[0]))); //$NON-NLS-1$
									} else if (COSInfoDict.DK_Creator
											.equals(key)) {
										changes
												.add(new IgnorableChange(
														Msg
																.getString(
																		"TrailerChangeIdentifier.MessageCreatorChanged", new Object[0]))); //$NON-NLS-1$
									} else if (COSInfoDict.DK_Title
											.equals(key)) {
										changes
												.add(new IgnorableChange(
														Msg
																.getString(
																		"TrailerChangeIdentifier.MessageTitleChanged", new Object[0]))); //$NON-NLS-1$
									} else {
										changes
												.add(new IgnorableChange(
														Msg
																.getString(
																		"TrailerChangeIdentifier.MessageInfodictChanged", new Object[0]))); //$NON-NLS-1$
									}
								}
								// Reached for equal and differing entries alike, so both sides'
								// entries are recorded in the context whether or not a change was
								// added.
								HistoryTools.setProcessed(context, baseEntry,
										newEntry);
							}
						});
			}
		}
		return changes;
	}

	/**
	 * Variant for indirect references: it skips a base object already processed, otherwise marks
	 * it and dereferences both sides for the dictionary overload, whose absent-dictionary branches
	 * handle a null from asDictionary on either side.
	 */
	protected List<IDocumentChange> compareInfoDict(
			COSIndirectObject baseObject, COSIndirectObject newObject,
			IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		if (context.isProcessed(baseObject)) {
			return Collections.emptyList();
		}
		// Marked before comparing, so even if the comparison throws, later calls for this base
		// object return the empty list.
		context.setProcessed(baseObject);
		COSDictionary baseDict = baseObject.dereference().asDictionary();
		COSDictionary newDict = newObject.dereference().asDictionary();
		return compareInfoDict(baseDict, newDict, context);
	}

	/**
	 * Compare trailers.
	 * 
	 * @param baseObject
	 * @param newObject
	 * @param context
	 * @return list of changes found
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected List<IDocumentChange> compareTrailer(COSIndirectObject baseObject,
			COSIndirectObject newObject, final IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		if (context.isProcessed(baseObject)) {
			return Collections.emptyList();
		}
		context.setProcessed(baseObject);
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		COSDictionary baseDict = baseObject.dereference().asDictionary();
		COSDictionary newDict = newObject.dereference().asDictionary();
		// Trailer present on only one side gives a single DefaultChange with the trailer message.
		if (baseDict == null) {
			if (newDict != null) {
				changes
						.add(new DefaultChange(
								Msg
										.getString(
												"TrailerChangeIdentifier.MessageTrailerChanged", new Object[0]))); //$NON-NLS-1$
			}
		} else {
			if (newDict == null) {
				changes
						.add(new DefaultChange(
								Msg
										.getString(
												"TrailerChangeIdentifier.MessageTrailerChanged", new Object[0]))); //$NON-NLS-1$
			} else {
				HistoryTools.compareDictionary(baseDict, newDict,
						new HistoryTools.IEntryComparator() {
							public void compare(COSName key,
									COSObject baseEntry, COSObject newEntry)
									throws IOException, COSLoadException {
								// Only the Info entry is inspected in depth: both sides are
								// resolved to dictionaries and the result of compareInfoDict is
								// merged in. Every other trailer key produces no change here but
								// is still marked processed below.
								if (COSTrailer.DK_Info.equals(key)) {
									changes
											.addAll(compareInfoDict(baseEntry
													.asDictionary(), newEntry
													.asDictionary(), context));
								}
								HistoryTools.setProcessed(context, baseEntry,
										newEntry);
							}

						});
			}
		}
		return changes;
	}

	/**
	 * Identify changes.
	 * 
	 * @param baseObject
	 *            The object to compare in the base document
	 * @param newObject
	 *            The object to compare in the new document
	 * @param context
	 *            Context for document changes analysis
	 * @return A list of changes found
	 * @throws IOException
	 * @throws COSLoadException
	 */
	public List<IDocumentChange> identifyChange(COSIndirectObject baseObject,
			COSIndirectObject newObject, IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		// Only the base document's trailer is consulted; newObject plays no part in choosing which
		// comparison runs.
		COSDocument baseDocument = context.getBaseDocument();
		COSTrailer trailer = baseDocument.getTrailer();
		if (trailer != null) {
			COSIndirectObject trailerRef = trailer.cosGetObject()
					.getIndirectObject();
			// Reference identity, not equals: the base object must be the very indirect object
			// instance the trailer holds.
			if (trailerRef == baseObject) {
				return compareTrailer(baseObject, newObject, context);
			}
			COSIndirectObject infoRef = trailer.cosGetDict().get(
					COSTrailer.DK_Info).getIndirectObject();
			// Same identity test against whatever indirect object the trailer's Info entry refers
			// to.
			if (infoRef == baseObject) {
				return compareInfoDict(baseObject, newObject, context);
			}
		}
		// No trailer, or an object that is neither the trailer nor its Info dictionary: nothing is
		// reported and the object is left unmarked in the context.
		return Collections.emptyList();
	}
}
