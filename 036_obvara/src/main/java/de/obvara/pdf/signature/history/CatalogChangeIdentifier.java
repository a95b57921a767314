/*
 * Classifies a changed object between a base and a new revision of a PDF when that object is the
 * base document's catalog or its Metadata object. identifyChange compares the object by identity
 * with the catalog's indirect object and then with the Metadata entry's indirect object, and
 * delegates to compareCatalog or compareMetadata. Any other object yields an empty list, so the
 * context goes on to the next identifier. compareCatalog walks both catalog dictionaries entry by
 * entry and reports each difference as ignorable, as default, or through DSSChangeIdentifier or
 * FormChangeIdentifier. Each compare method marks the base object processed in the shared context
 * before it compares, so a repeated call returns nothing.
 */
package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.signature.change.DefaultChange;
import de.obvara.pdf.signature.change.IgnorableChange;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CatalogChangeIdentifier implements IChangeIdentifier {

	private static final IMessageBundle Msg = de.obvara.pdf.signature.history.PACKAGE.Messages;

	public CatalogChangeIdentifier() {
		super();
	}

	/**
	 * Compare the two PDF catalogs at baseObject and newObject, entry by
	 * entry.
	 */
	protected List<IDocumentChange> compareCatalog(COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		// Once the catalog has been handled in this context run, later calls add no second set of
		// changes for it.
		if (context.isProcessed(baseObject)) {
			return Collections.emptyList();
		}
		// Marking the object processed here also removes it from the context's remaining objects,
		// and it tells ChangeIdentifierContext.identifyChange to stop asking further identifiers.
		context.setProcessed(baseObject);
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();		

		// The checks below treat a null result as "not a dictionary". If only one side is a
		// dictionary, one default change is reported. If neither is, nothing is reported, but the
		// object still counts as processed.
		COSDictionary baseDict = baseObject.dereference().asDictionary();
		COSDictionary newDict = newObject.dereference().asDictionary();
		
		if (baseDict == null) {
			if (newDict != null) {
				// add a new change
				changes
						.add(new DefaultChange(
								Msg.getString(
										"CatalogChangeIdentifier.MessageCatalogChanged",
										baseObject.getKey())));
			}
		} else if (newDict == null) {
			// add a new change
			changes
					.add(new DefaultChange(
							Msg.getString(
									"CatalogChangeIdentifier.MessageCatalogChanged",
									baseObject.getKey())));
		} else {
			// The callback receives each key together with its base entry and new entry. It
			// appends to the shared changes list, which is why that list is final.
			HistoryTools
					.compareDictionary(
							baseDict,
							newDict,
							new HistoryTools.IEntryComparator() {
								public void compare(COSName key,
										COSObject baseEntry, COSObject newEntry)
										throws IOException, COSLoadException {
									// An entry skipped here returns before setProcessed at the
									// end, so its objects are not marked through this comparison.
									if (HistoryTools.skipCompare(baseEntry,
											newEntry)) {
										return;
									}
									// Equal entries add no change, but they still fall through to
									// setProcessed below.
									if (HistoryTools.equals(baseEntry, newEntry)) {
										// nothing to do
									} else if (COSCatalog.DK_Metadata
											.equals(key)) {
										// The message carries the catalog's key, not the key of
										// the Metadata object itself.
										changes
												.add(new IgnorableChange(
														Msg
																.getString(
																		"CatalogChangeIdentifier.MessageMetadataChanged",
																		baseObject
																				.getKey())));
									} else if (COSCatalog.DK_DSS
											.equals(key)) {
										// The catalog is passed as the base object.
										// basicCompareDSS reports one ignorable DSS change,
										// whatever differs, and marks the DSS entries it
										// recognizes as processed.
										changes.addAll(new DSSChangeIdentifier()
												.basicCompareDSS(baseObject,
														baseEntry.asDictionary(),
														newEntry.asDictionary(),
														context));
									} else if (COSCatalog.DK_Extensions
											.equals(key)) {
										changes
												.add(new IgnorableChange(
														Msg
																.getString(
																		"CatalogChangeIdentifier.MessageExtensionsChanged",
																		baseObject
																				.getKey())));
									} else if (COSCatalog.DK_Version
											.equals(key)) {
										changes
												.add(new IgnorableChange(
														Msg
																.getString(
																		"CatalogChangeIdentifier.MessageVersionChanged",
																		baseObject
																				.getKey())));
									} else if (COSCatalog.DK_AcroForm
											.equals(key)) {
										// The AcroForm comparison is handed to
										// FormChangeIdentifier, and its changes are appended
										// unchanged.
										changes.addAll(new FormChangeIdentifier()
												.basicCompareAcroForm(baseObject,
														baseEntry.asDictionary(),
														newEntry.asDictionary(),
														context));
									} else if (COSCatalog.DK_StructTreeRoot
											.equals(key)) {
										changes
												.add(new IgnorableChange(
														Msg
																.getString(
																		"CatalogChangeIdentifier.MessageStructTreeRootChanged",
																		baseObject
																				.getKey())));
									} else if (COSCatalog.DK_Lang
											.equals(key)) {
										changes
												.add(new IgnorableChange(
														Msg
																.getString(
																		"CatalogChangeIdentifier.MessageLangChanged",
																		baseObject
																				.getKey())));
									} else {
										// add a new change
										changes
												.add(new DefaultChange(
														Msg
																.getString(
																		"CatalogChangeIdentifier.MessageCatalogChanged",
																		baseObject
																				.getKey())));
									}
									// This runs for every entry not skipped above, whether it is
									// equal or different. It hands both entries to the context so
									// that the objects they reach are recorded as covered by this
									// catalog comparison.
									HistoryTools.setProcessed(context,
											baseEntry, newEntry);
								}
							});
		}
		return changes;
	}

	/**
	 * Report a change of the DSS at baseObject as ignorable.
	 */
	protected List<IDocumentChange> compareDSS(COSIndirectObject baseObject,
			COSIndirectObject newObject, IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		// This has the same guard-then-mark pattern as compareCatalog. newObject is not inspected,
		// so any change yields exactly one ignorable DSS change.
		if (context.isProcessed(baseObject)) {
			return Collections.emptyList();
		}
		context.setProcessed(baseObject);
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();		
		// add a new change
		changes
				.add(new IgnorableChange(Msg.getString(
						"CatalogChangeIdentifier.MessageDSSChanged", baseObject
								.getKey())));
		return changes;
	}

	/**
	 * Report a change of the metadata at baseObject as ignorable.
	 */
	protected List<IDocumentChange> compareMetadata(COSIndirectObject baseObject,
			COSIndirectObject newObject, IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		// Any change to the Metadata object is reported as one ignorable change. The new object's
		// content is not examined.
		if (context.isProcessed(baseObject)) {
			return Collections.emptyList();
		}
		context.setProcessed(baseObject);
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();		
		// add a new change
		changes
				.add(new IgnorableChange(Msg.getString(
						"CatalogChangeIdentifier.MessageMetadataChanged", baseObject
								.getKey())));
		return changes;
	}

	/**
	 * Only identity (==) with the base document's own catalog objects selects a path. If the base
	 * document has no catalog, the result is an empty list.
	 */
	public List<IDocumentChange> identifyChange(COSIndirectObject baseObject,
			COSIndirectObject newObject, IChangeIdentifierContext context)
			throws IOException, COSLoadException {
		COSDocument baseDocument = context.getBaseDocument();
		COSCatalog catalog = baseDocument.getCatalog();
		if (catalog != null) {
			COSIndirectObject catalogRef = catalog.cosGetObject()
					.getIndirectObject();
			// The catalog is checked first, so the catalog object always takes the full
			// entry-by-entry comparison.
			if (catalogRef == baseObject) {
				return compareCatalog(baseObject, newObject, context);
			}
			
			COSIndirectObject metadataRef = catalog.cosGetDict().get(COSCatalog.DK_Metadata).getIndirectObject();
			if (metadataRef == baseObject) {
				return compareMetadata(baseObject, newObject, context);
			}
		}
		// baseObject stays unprocessed here, which lets the context try the next registered
		// identifier.
		return Collections.emptyList();
	}

}
