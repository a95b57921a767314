/*
 * Works out where an indirect object of the base document sits in the page tree and describes how
 * it differs in the new revision as a list of document changes. The public identifyChange walks
 * the base page tree from its root. It tests each node, each page, the page's Annots array and
 * each annotation by identity against the base object, then dispatches to the matching compare
 * method. The compare methods share the context's processed set: each marks what it examined, and
 * a compare on an already processed object returns nothing.
 */
package de.obvara.pdf.signature.history;

import de.obvara.pdf.app.design.AnnotationDesignerRegistry;
import de.obvara.pdf.app.design.IAnnotationDesigner;
import de.obvara.pdf.app.design.IAnnotationDesignerRegistry;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDObject;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageNode;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.signature.change.AllowedChange;
import de.obvara.pdf.signature.change.AnnotationChange;
import de.obvara.pdf.signature.change.DefaultChange;
import de.obvara.pdf.signature.change.FormChangeType;
import de.obvara.pdf.signature.change.IPDFDocumentChange;
import de.obvara.pdf.signature.change.PageTreeChange;
import de.obvara.pdf.signature.change.WidgetChange;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class PageChangeIdentifier implements IChangeIdentifier {

	/**
	 * Holds a list of changes together with a flag telling whether the compared object was
	 * handled.
	 */
	protected static class AnnotationResult {

		protected List<IDocumentChange> changes;

		protected boolean processed;

		public AnnotationResult(List<IDocumentChange> changes, boolean processed) {
			super();

			this.changes = changes;
			this.processed = processed;
		}

	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Compares one annotation across the two revisions. An empty Optional means the annotation was
	 * declined (both dictionaries exist and the base one is a widget), and then nothing is marked
	 * processed. Otherwise the list holds one "changed" entry per differing dictionary key, so an
	 * annotation whose /Rect and /Contents both differ yields two entries with the same label.
	 */
	protected Optional<List<IDocumentChange>> compareAnnotation(
			final COSDocumentElement baseObject,
			final COSDocumentElement newObject,
			final IChangeIdentifierContext context, final int page)
			throws IOException, COSLoadException {

		// The processed check needs an indirect object: a reference is used as is, and a
		// dictionary that is itself indirect supplies its own; a purely direct dictionary has no
		// ref and is neither skipped nor marked.
		COSIndirectObject baseRef = null;
		if (baseObject.isReference()) {
			baseRef = ((COSIndirectObject) baseObject);
		} else if (baseObject.dereference().isIndirect()) {
			baseRef = baseObject.dereference().getIndirectObject();
		}

		if (baseRef != null && context.isProcessed(baseRef)) {
			return Optional.of(Collections.emptyList());
		}

		final List<IDocumentChange> changes = new ArrayList();

		final COSDictionary baseDict = baseObject.dereference().asDictionary();
		PDAnnotation baseAnnotation = PDAnnotation.META
				.createFromCos(baseDict);
		final COSDictionary newDict = newObject.dereference().asDictionary();
		PDAnnotation newAnnotation = PDAnnotation.META
				.createFromCos(newDict);

		// If only one side has a dictionary, the annotation that exists is reported once as
		// changed.
		if (baseDict == null) {
			if (newDict != null) {
				changes.add(createChange(newAnnotation, page, "changed"));
			}
		} else if (newDict == null) {
			changes.add(createChange(baseAnnotation, page, "changed"));
		} else {

			// widget annotations are left unprocessed here
			if(baseAnnotation.isWidgetAnnotation()) {
				return Optional.empty();
			}
			
			// Entries for which skipCompare holds are ignored entirely; every other entry is
			// marked processed whether or not it differs.
			HistoryTools.compareDictionary(baseDict, newDict,
					new HistoryTools.IEntryComparator() {

						@Override
						public void compare(COSName key, COSObject baseEntry,
								COSObject newEntry) {
							if (HistoryTools.skipCompare(baseEntry, newEntry)) {
								return;
							}

							if (!HistoryTools.equals(baseEntry, newEntry)) {
								changes.add(createChange(baseAnnotation, page, "changed"));
							}

							HistoryTools.setProcessed(context, baseEntry,
									newEntry);
						}

					});
		}

		// Marking after comparing means a second call for the same reference returns an empty list
		// instead of duplicate entries.
		if (baseRef != null) {
			context.setProcessed(baseRef);
		}

		return Optional.of(changes);
	}

	/**
	 * Compares two annotation arrays. When one array is missing, every annotation in the other is
	 * reported as added or removed. Otherwise annotations are paired by ObjectKey over the union
	 * of keys from both arrays, and each pair present on both sides goes through
	 * compareAnnotation.
	 */
	protected List<IDocumentChange> compareAnnotations(
			final COSArray baseAnnots, final COSArray newAnnots,
			final IChangeIdentifierContext context, final int page)
			throws IOException, COSLoadException {

		final List<IDocumentChange> changes = new ArrayList();

		if (baseAnnots == null) {
			if (newAnnots != null) {
				for (int i = 0; i < newAnnots.size(); i++) {
					PDAnnotation annot = PDAnnotation.META
							.createFromCos(newAnnots.get(i));
					changes.add(createChange(annot, page, "added"));
				}
			}
		} else if (newAnnots == null) {
			for (int i = 0; i < baseAnnots.size(); i++) {
				PDAnnotation annot = PDAnnotation.META
						.createFromCos(baseAnnots.get(i));
				changes.add(createChange(annot, page, "removed"));
			}
		} else {
			Set<HistoryTools.ObjectKey> allKeys = HistoryTools.collectObjectKeys(baseAnnots,
					newAnnots);
			Map<HistoryTools.ObjectKey, COSObject> baseMap = HistoryTools
					.mapObjects(baseAnnots);
			Map<HistoryTools.ObjectKey, COSObject> newMap = HistoryTools
					.mapObjects(newAnnots);

			for (HistoryTools.ObjectKey key : allKeys) {

				COSObject cosBaseAnnot = baseMap.get(key);
				PDAnnotation baseAnnot = PDAnnotation.META
						.createFromCos(cosBaseAnnot);

				COSObject cosNewAnnot = newMap.get(key);
				PDAnnotation newAnnot = PDAnnotation.META
						.createFromCos(cosNewAnnot);

				// A key found only in the new map is reported as added; one found only in the base
				// map as removed.
				if (baseAnnot == null) {
					if (newAnnot != null) {
						changes.add(createChange(newAnnot, page, "added"));
						context.setProcessed(cosNewAnnot.getIndirectObject());
					}
				} else {

					// Stays false only when compareAnnotation declined a widget, which leaves the
					// base annotation unmarked.
					boolean processed = false;
					if (newAnnot == null) {
						changes.add(createChange(baseAnnot, page, "removed"));
						processed = true;
					} else {
						Optional<List<IDocumentChange>> annotChanges = compareAnnotation(
								cosBaseAnnot, cosNewAnnot, context, page);
						if (annotChanges.isPresent()) {
							processed = true;
							changes.addAll(annotChanges.get());

							if (cosNewAnnot.isIndirect()) {
								context.setProcessed(cosNewAnnot
										.getIndirectObject());
							}
						}
					}

					// Both sides are marked once handled, so neither indirect object is compared
					// again through another path.
					if (processed && cosBaseAnnot.isIndirect()) {
						context.setProcessed(cosBaseAnnot.getIndirectObject());
					}
				}
			}
		}

		return changes;
	}

	/**
	 * Used when the base object is a page's indirect Annots array itself: it guards against a
	 * repeat visit, then compares the dereferenced arrays.
	 */
	protected List<IDocumentChange> compareAnnotations(
			final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context, final int page)
			throws IOException, COSLoadException {

		if (context.isProcessed(baseObject)) {
			return Collections.emptyList();
		}
		context.setProcessed(baseObject);

		return compareAnnotations(baseObject.dereference().asArray(),
				newObject.dereference().asArray(), context, page);
	}

	/**
	 * Compares one page dictionary. Differences in Annots are broken down per annotation, and a
	 * differing Tabs entry gives an allowed change. Any other differing entry adds one default
	 * page change, so three changed keys give three entries.
	 */
	protected List<IDocumentChange> comparePage(
			final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {

		if (context.isProcessed(baseObject)) {
			return Collections.emptyList();
		}
		// Marked before comparing, so a repeat call for the same page returns an empty list.
		context.setProcessed(baseObject);

		final List<IDocumentChange> changes = new ArrayList();

		final COSDictionary baseDict = baseObject.dereference().asDictionary();
		PDPage basePage = PDPage.META.createFromCos(baseDict);
		final COSDictionary newDict = newObject.dereference().asDictionary();
		PDPage newPage = PDPage.META.createFromCos(newDict);

		if (baseDict == null) {
			if (newDict != null) {
				changes.add(createChange(newPage.getNodeIndex()));
			}
		} else if (newDict == null) {
			changes.add(createChange(basePage.getNodeIndex()));
		} else {
			HistoryTools.compareDictionary(baseDict, newDict,
					new HistoryTools.IEntryComparator() {

						@Override
						public void compare(COSName key, COSObject baseEntry,
								COSObject newEntry) throws IOException,
								COSLoadException {
							// Annots and Tabs bypass skipCompare, so they are examined even where
							// other keys would be skipped; annotation changes carry the base
							// page's node index.
							if (PDPage.DK_Annots.equals(key)) {
								changes.addAll(compareAnnotations(
										baseEntry.asArray(),
										newEntry.asArray(), context,
										basePage.getNodeIndex()));
							} else if (PDPage.DK_Tabs.equals(key)) {
								if (!HistoryTools.equals(baseEntry, newEntry)) {
									changes.add(createAllowedChange(basePage
											.getNodeIndex()));
								}
							} else {
								if (HistoryTools
										.skipCompare(baseEntry, newEntry)) {
									return;
								}

								if (!HistoryTools.equals(baseEntry, newEntry)) {
									changes.add(createChange(basePage
											.getNodeIndex()));
								}

							}

							// Reached for every entry that was not skipped, including Annots and
							// Tabs.
							HistoryTools.setProcessed(context, baseEntry,
									newEntry);
						}

					});
		}

		return changes;
	}

	/**
	 * Compares an intermediate page-tree node. Only differences in Type, Count or Kids count;
	 * other differing keys are ignored but still marked processed. At most one PageTreeChange is
	 * added, however many of those keys differ.
	 */
	protected List<IDocumentChange> comparePageTree(
			final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {

		if (context.isProcessed(baseObject)) {
			return Collections.emptyList();
		}
		context.setProcessed(baseObject);

		final List<IDocumentChange> changes = new ArrayList();

		final COSDictionary baseDict = baseObject.dereference().asDictionary();
		final COSDictionary newDict = newObject.dereference().asDictionary();
		if (baseDict == null) {
			if (newDict != null) {
				changes.add(new PageTreeChange(Msg.getString(
						"PageChangeIdentifier.MessagePageTreeChanged")));
			}
		} else if (newDict == null) {
			changes.add(new PageTreeChange(Msg.getString(
					"PageChangeIdentifier.MessagePageTreeChanged")));
		} else {

			// A one-element array, since the anonymous comparator cannot assign a captured local
			// variable.
			final boolean[] changed = { false };

			HistoryTools.compareDictionary(baseDict, newDict,
					new HistoryTools.IEntryComparator() {

						@Override
						public void compare(COSName key, COSObject baseEntry,
								COSObject newEntry) throws IOException,
								COSLoadException {

							if (HistoryTools.skipCompare(baseEntry, newEntry)) {
								return;
							}

							if (!HistoryTools.equals(baseEntry, newEntry)) {
								if (PDObject.DK_Type.equals(key)
										|| PDPageTree.DK_Count.equals(key)
										|| PDPageTree.DK_Kids.equals(key)) {
									changed[0] = true;
								}
							}

							HistoryTools.setProcessed(context, baseEntry,
									newEntry);
						}

					});

			if (changed[0]) {
				changes.add(new PageTreeChange(Msg.getString(
						"PageChangeIdentifier.MessagePageTreeChanged")));
			}
		}

		return changes;
	}

	/**
	 * Adding 1 turns the zero-based node index into the page number shown, so index 0 reads as
	 * page 1.
	 */
	protected IPDFDocumentChange createAllowedChange(final int page) {
		return new AllowedChange(Msg.getString(
				"PageChangeIdentifier.MessagePageChanged", page + 1));
	}

	/**
	 * Same message and numbering as the allowed change, wrapped as a DefaultChange instead.
	 */
	protected IPDFDocumentChange createChange(final int page) {
		return new DefaultChange(Msg.getString(
				"PageChangeIdentifier.MessagePageChanged", page + 1));
	}

	/**
	 * Builds the entry for one annotation; a null annotation gets the generic label "Annotation".
	 * The label comes from a designer registered for the subtype, or else the subtype label plus "
	 * Annotation". Widgets also get the field name in quotes and a form change type from their
	 * field. For example, fallback label "X Annotation" on a widget in field "a.b" becomes "X
	 * Annotation 'a.b'".
	 */
	protected IPDFDocumentChange createChange(final PDAnnotation annotation,
			final int page, final String modification) {
		if (annotation == null) {
			return new AnnotationChange(page+1, null, "Annotation", modification);
		}
		
		String label = null;
		IAnnotationDesignerRegistry annotationDesigners = AnnotationDesignerRegistry
				.get();
		if (annotationDesigners != null) {
			IAnnotationDesigner designer = annotationDesigners
					.lookupAnnotationDesigner(annotation.cosGetSubtype());
			if (designer != null) {
				label = designer.getAnnotationLabel(annotation);
			}
		}
		if (label == null) {
			label = annotation.getSubtypeLabel() + " Annotation";
		}

		if (annotation.isWidgetAnnotation()) {
			PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation;
			PDAcroFormField field = widget.getAcroFormField();
			String fieldName = field == null ? widget.getName() : field
					.getQualifiedName();

			label += " '" + fieldName + "'";
			
			String type = FormChangeType.of(field);
			return new WidgetChange(page + 1, type, label, modification);
		}
		String type = null;
		return new AnnotationChange(page + 1, type, label, modification);
	}

	/**
	 * Starts the walk at the root of the base document's page tree and gathers every match into
	 * one list.
	 */
	@Override
	public List<IDocumentChange> identifyChange(
			final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {

		final PDDocument doc = PDDocument
				.createFromCos(context.getBaseDocument());
		List<IDocumentChange> changes = new ArrayList<>();
		identifyChange(baseObject, newObject, context, doc.getPageTree(),
				changes);
		return changes;
	}

	/**
	 * Handles a page's Annots array: if the array itself is the base object, the whole array is
	 * compared. Otherwise each annotation is tested in order, and the first non-empty result is
	 * returned.
	 */
	protected List<IDocumentChange> identifyChange(
			final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context,
			final COSArray annotations, final int page) throws IOException,
			COSLoadException {

		final COSIndirectObject currentNodeRef = annotations
				.getIndirectObject();
		// Reference identity: only the very same indirect object instance matches, not an equal
		// one.
		if (currentNodeRef == baseObject) {
			return compareAnnotations(baseObject, newObject, context, page);
		}

		for (Iterator<COSObject> i = annotations.iterator(); i.hasNext();) {
			final COSObject cosAnnotation = i.next();
			PDAnnotation annotation = PDAnnotation.META
					.createFromCos(cosAnnotation);
			List<IDocumentChange> result = identifyChange(baseObject, newObject,
					context, annotation, page);
			// An annotation that matched but showed no differences also yields an empty list, so
			// the loop goes on to the remaining annotations.
			if (!result.isEmpty()) {
				return result;
			}
		}

		return Collections.emptyList();
	}

	/**
	 * Compares the annotation only when its indirect object is the base object; a declined widget
	 * comes back as an empty list.
	 */
	protected List<IDocumentChange> identifyChange(
			final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context,
			final PDAnnotation annotation, final int page) throws IOException,
			COSLoadException {

		final COSIndirectObject currentNodeRef = annotation.cosGetObject()
				.getIndirectObject();
		if (currentNodeRef == baseObject) {
			return compareAnnotation(baseObject, newObject, context, page).orElse(Collections.emptyList());
		}

		return Collections.emptyList();
	}
	
	/**
	 * A page that is not itself the base object is searched through its Annots array; a page
	 * without Annots yields an empty list.
	 */
	protected List<IDocumentChange> identifyChange(
			final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context, final PDPage page)
			throws IOException, COSLoadException {

		final COSIndirectObject currentNodeRef = page.cosGetObject()
				.getIndirectObject();
		if (currentNodeRef == baseObject) {
			return comparePage(baseObject, newObject, context);
		}

		COSArray annotations = page.cosGetDict().get(PDPage.DK_Annots).asArray();
		if (annotations != null) {
			return identifyChange(baseObject, newObject, context, annotations,
					page.getNodeIndex());
		}

		return Collections.emptyList();
	}

	/**
	 * Recursive walk over the page tree. Pages go to the page overload, and an intermediate node
	 * that is the base object is compared as a page tree. Any other node passes the search on to
	 * each of its kids in order, appending to the shared list.
	 */
	protected void identifyChange(final COSIndirectObject baseObject,
			final COSIndirectObject newObject,
			final IChangeIdentifierContext context, final PDPageNode pageNode,
			final List<IDocumentChange> changes) throws IOException,
			COSLoadException {

		if (pageNode.isPage()) {
			changes.addAll(identifyChange(baseObject, newObject, context,
					(PDPage) pageNode));
		} else {
			final COSIndirectObject currentNodeRef = pageNode.cosGetObject()
					.getIndirectObject();

			if (currentNodeRef == baseObject) {
				changes.addAll(comparePageTree(baseObject, newObject, context));
			} else {
				PDPageTree pageTree = (PDPageTree) pageNode;
				for (PDPageNode child : pageTree.getKids()) {
					identifyChange(baseObject, newObject, context, child,
							changes);
				}
			}
		}

	}

}
