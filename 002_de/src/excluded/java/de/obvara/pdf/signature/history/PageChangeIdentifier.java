/*
 * Classifies one changed object between two revisions of a PDF by finding it in the base
 * document's page tree and comparing it with its changed counterpart. The public identifyChange
 * walks down from the page-tree root through the node, page, annotation-array and annotation
 * overloads. It matches the base object by identity of its COSIndirectObject and hands a match to
 * comparePageTree, comparePage, compareAnnotations or compareAnnotation. The context's processed
 * set is shared by all of these: each comparison claims what it visits, so a later call for an
 * object it already claimed returns an empty list. Result labels and one-based page numbers come
 * from the createChange and createAllowedChange factories.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageChangeIdentifier implements IChangeIdentifier {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Compares one annotation between revisions, where base and changed may each be a reference or
	 * a direct dictionary. The guard block first finds the base's indirect object, either from the
	 * reference itself or from a dereferenced dictionary that lives in an indirect object. If the
	 * context has already seen that object it returns an empty list; otherwise it claims the
	 * object. An inline annotation with no indirect object bypasses the guard.
	 */
	protected List<IDocumentChange> compareAnnotation(
			final COSDocumentElement base, final COSDocumentElement changed,
			final IChangeIdentifierContext context, final int pageIndex)
			throws IOException, COSLoadException {
		{
			COSIndirectObject iobj = null;
			if (base.isReference()) {
				iobj = (COSIndirectObject) base;
			} else {
				if (base.dereference().isIndirect()) {
					iobj = base.dereference().getIndirectObject();
				}
			}
			if (null != iobj) {
				if (context.isProcessed(iobj)) {
					return Collections.emptyList();
				} else {
					context.setProcessed(iobj);
				}
			}
		}
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		final COSDictionary baseD = base.dereference().asDictionary();
		final PDAnnotation baseA = (PDAnnotation) PDAnnotation.META
				.createFromCos(baseD);
		final COSDictionary changedD = changed.dereference().asDictionary();
		final PDAnnotation changedA = (PDAnnotation) PDAnnotation.META
				.createFromCos(changedD);
		// A missing dictionary on one side means the annotation appeared or vanished. Both cases
		// are reported with the type "changed", labelled from whichever side exists.
		if (null == baseD) {
			if (null != changedD) {
				changes
						.add(createChange(changedA, pageIndex,
								"changed")); //$NON-NLS-1$
			}
		} else if (null == changedD) {
			changes.add(createChange(baseA, pageIndex,
					"changed")); //$NON-NLS-1$
		} else if (!baseA.isWidgetAnnotation()) {
			// Called once per dictionary entry. Each differing entry adds its own "changed"
			// record, so an annotation with three edited keys gives three records with the same
			// label. Entries that skipCompare filters out are neither compared nor passed to
			// setProcessed.
			HistoryTools.IEntryComparator comparator = new HistoryTools.IEntryComparator() {
				@Override
				public void compare(final COSName key, final COSObject aV,
						final COSObject bV) {
					if (HistoryTools.skipCompare(aV, bV)) {
						return;
					}
					if (!HistoryTools.equals(aV, bV)) {
						changes.add(createChange(baseA, pageIndex,
								"changed")); //$NON-NLS-1$
					}
					HistoryTools.setProcessed(context, aV, bV);
				}
			};
			HistoryTools.compareDictionary(baseD, changedD, comparator);
		}
		return changes;
	}

	/**
	 * Pairs the entries of two /Annots arrays through maps keyed by HistoryTools.ObjectKey, not
	 * through a plain index loop. When a whole array is missing on one side, every entry of the
	 * other side is reported as "added" or "removed".
	 */
	protected List<IDocumentChange> compareAnnotations(
			final COSArray baseAnnotations, final COSArray changedAnnotations,
			final IChangeIdentifierContext context, final int pageIndex)
			throws IOException, COSLoadException {
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		if (null == baseAnnotations) {
			if (null != changedAnnotations) {
				for (int i = 0; i < changedAnnotations.size(); i++) {
					changes.add(createChange(
							(PDAnnotation) PDAnnotation.META
									.createFromCos(changedAnnotations.get(i)),
							pageIndex, "added")); //$NON-NLS-1$
				}
			}
		} else if (null == changedAnnotations) {
			for (int i = 0; i < baseAnnotations.size(); i++) {
				changes.add(createChange(
						(PDAnnotation) PDAnnotation.META
								.createFromCos(baseAnnotations.get(i)),
						pageIndex, "removed")); //$NON-NLS-1$
			}
		} else {
			// Iterating the union of keys means a key present on only one side gets null from the
			// other map. For example, base keys {A,B} and changed keys {B,C} give A removed, B
			// compared and C added.
			final Set<HistoryTools.ObjectKey> allKeys = HistoryTools.collectObjectKeys(
					baseAnnotations, changedAnnotations);
			final Map<HistoryTools.ObjectKey, COSObject> baseMap = HistoryTools
					.mapObjects(baseAnnotations);
			final Map<HistoryTools.ObjectKey, COSObject> changedMap = HistoryTools
					.mapObjects(changedAnnotations);
			for (final HistoryTools.ObjectKey key : allKeys) {
				final COSObject baseOF = baseMap.get(key);
				final PDAnnotation baseA = (PDAnnotation) PDAnnotation.META
						.createFromCos(baseOF);
				final COSObject changedOF = changedMap.get(key);
				final PDAnnotation changedA = (PDAnnotation) PDAnnotation.META
						.createFromCos(changedOF);
				if (null == baseA) {
					if (null != changedA) {
						changes.add(createChange(changedA, pageIndex,
								"added")); //$NON-NLS-1$
						// The added annotation is claimed in the context. The continue then skips
						// the base-side marking below, because there is no base object to mark.
						context.setProcessed(changedOF.getIndirectObject());
					}
					continue;
				} else if (null == changedA) {
					changes.add(createChange(baseA, pageIndex,
							"removed")); //$NON-NLS-1$
				} else {
					// When both sides are present, compareAnnotation runs its own guard on the
					// base side, and the changed side is claimed afterwards.
					changes.addAll(compareAnnotation(
							baseOF, changedOF,
							context, pageIndex));
					if (changedOF.isIndirect()) {
						context.setProcessed(changedOF.getIndirectObject());
					}
				}
				// Reached for both removed and compared entries. A base entry that is not an
				// indirect object is not recorded.
				if (baseOF.isIndirect()) {
					context.setProcessed(baseOF.getIndirectObject());
				}
			}
		}
		return changes;
	}

	/**
	 * Handles an /Annots array stored as its own indirect object. It claims the array, returns an
	 * empty list if the array was claimed before, and otherwise dereferences both revisions and
	 * compares them as arrays.
	 */
	protected List<IDocumentChange> compareAnnotations(
			final COSIndirectObject base, final COSIndirectObject changed,
			final IChangeIdentifierContext context, final int pageIndex)
			throws IOException, COSLoadException {
		if (context.isProcessed(base)) {
			return Collections.emptyList();
		} else {
			context.setProcessed(base);
		}
		final COSArray baseA = base.dereference().asArray();
		final COSArray changedA = changed.dereference().asArray();
		return compareAnnotations(baseA, changedA, context, pageIndex);
	}

	/**
	 * Compares one page dictionary, returning nothing for a page the context has already claimed.
	 * Every record made by the comparator carries the base page's node index.
	 */
	protected List<IDocumentChange> comparePage(final COSIndirectObject base,
			final COSIndirectObject changed,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		if (context.isProcessed(base)) {
			return Collections.emptyList();
		} else {
			context.setProcessed(base);
		}

		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		final COSDictionary baseD = base.dereference().asDictionary();
		final PDPage basePage = (PDPage) PDPage.META.createFromCos(baseD);
		final COSDictionary changedD = changed.dereference().asDictionary();
		final PDPage changedPage = (PDPage) PDPage.META
				.createFromCos(changedD);
		// A missing dictionary on either side produces one generic page change, numbered from
		// whichever page exists.
		if (null == baseD) {
			if (null != changedD) {
				changes.add(createChange(changedPage.getNodeIndex()));
			}
		} else if (null == changedD) {
			changes.add(createChange(basePage.getNodeIndex()));
		} else {
			HistoryTools.IEntryComparator comparator = new HistoryTools.IEntryComparator() {
				@Override
				public void compare(final COSName key, final COSObject aV,
						final COSObject bV) throws IOException,
						COSLoadException {
					// /Annots is compared annotation by annotation, not as one value, so
					// annotation edits show up as annotation records rather than as a page change.
					// This branch does not consult skipCompare.
					if (PDPage.DK_Annots.equals(key)) {
						changes.addAll(compareAnnotations(aV.asArray(),
								bV.asArray(), context, basePage.getNodeIndex()));
					} else if (PDPage.DK_Tabs.equals(key)) {
						changes
								.add(createAllowedChange(basePage.getNodeIndex()));
					} else {
						// Every other key adds one DefaultChange per differing entry, all with the
						// same page number.
						if (HistoryTools.skipCompare(aV, bV)) {
							return;
						}
						if (!HistoryTools.equals(aV, bV)) {
							changes
									.add(createChange(basePage.getNodeIndex()));
						}
					}
					// Also reached for /Annots and /Tabs, so their values are recorded as visited
					// as well.
					HistoryTools.setProcessed(context, aV, bV);
				}
			};
			HistoryTools.compareDictionary(baseD, changedD, comparator);
		}
		return changes;
	}

	/**
	 * Compares an intermediate page-tree node and reports at most one PageTreeChange, however many
	 * entries differ. A missing dictionary on either side also gives exactly one.
	 */
	protected List<IDocumentChange> comparePageTree(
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
				changes.add(new PageTreeChange(Msg.getString("PageChangeIdentifier.MessagePageTreeChanged")));//$NON-NLS-1$
			}
		} else if (null == changedD) {
			changes.add(new PageTreeChange(Msg.getString("PageChangeIdentifier.MessagePageTreeChanged")));//$NON-NLS-1$
		} else {
			// The comparator is an anonymous class and can only capture final locals, so a
			// one-element array serves as a flag it can set.
			final boolean[] modified = new boolean[] { false };
			HistoryTools.IEntryComparator comparator = new HistoryTools.IEntryComparator() {
				@Override
				public void compare(final COSName key, final COSObject aV,
						final COSObject bV) throws IOException,
						COSLoadException {
					if (HistoryTools.skipCompare(aV, bV)) {
						return;
					}
					if (!HistoryTools.equals(aV, bV)) {
						// Only differences in /Type, /Count or /Kids count as a modification. If
						// /Count and /Kids both differ, the flag is set twice but still produces
						// one record. Differences in other keys are marked processed but not
						// reported.
						if (PDPageTree.DK_Type.equals(key)
								|| PDPageTree.DK_Count.equals(key)
								|| PDPageTree.DK_Kids.equals(key)) {
							modified[0] = true;
						}
					}
					HistoryTools.setProcessed(context, aV, bV);
				}

			};
			HistoryTools.compareDictionary(baseD, changedD, comparator);
			if (modified[0]) {
				changes.add(new PageTreeChange(Msg.getString("PageChangeIdentifier.MessagePageTreeChanged")));//$NON-NLS-1$
			}
		}
		return changes;
	}

	/**
	 * Both factories pass pageIndex + 1 into the same message, so node index 0 appears as page 1.
	 * They differ only in the change class they build.
	 */
	protected IPDFDocumentChange createAllowedChange(final int pageIndex) {
		return new AllowedChange(Msg.getString("PageChangeIdentifier.MessagePageChanged", //$NON-NLS-1$
				pageIndex + 1));
	}

	protected IPDFDocumentChange createChange(final int pageIndex) {
		return new DefaultChange(Msg.getString("PageChangeIdentifier.MessagePageChanged", //$NON-NLS-1$
				pageIndex + 1));
	}

	/**
	 * The label comes from the designer registered for the annotation's subtype, when one exists
	 * and returns a label. Otherwise it is the subtype label followed by " Annotation". A null
	 * annotation gets the bare label "Annotation".
	 */
	protected IPDFDocumentChange createChange(final PDAnnotation annotation,
			final int pageIndex, final String type) {
		if (null == annotation) {
			return new AnnotationChange(pageIndex + 1, null, "Annotation", type); //$NON-NLS-1$
		}
		String label = null;
		final IAnnotationDesignerRegistry registry = AnnotationDesignerRegistry
				.get();
		if (null != registry) {
			final IAnnotationDesigner designer = registry
					.lookupAnnotationDesigner(annotation.cosGetSubtype());
			if (null != designer) {
				label = designer.getAnnotationLabel(annotation);
			}
		}
		if (null == label) {
			label = annotation.getSubtypeLabel() + " Annotation"; //$NON-NLS-1$
		}
		// For a widget, the field's qualified name, or the widget's own name when no AcroForm
		// field is found, is appended in single quotes. A label L and a field x.y give "L 'x.y'".
		if (annotation.isWidgetAnnotation()) {
			final PDWidgetAnnotation wA = (PDWidgetAnnotation) annotation;
			final PDAcroFormField formField = wA.getAcroFormField();
			final String wLabel = label
					+ " '" + (null == formField ? wA.getName() : formField.getQualifiedName()) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			final String formType = FormChangeType.of(formField);
			return new WidgetChange(pageIndex + 1, formType, wLabel, type);
		} else {
			return new AnnotationChange(pageIndex + 1, null, label, type);
		}
	}

	/**
	 * Every search starts from the page-tree root of the base document, so only objects reachable
	 * through the page tree can match. An unmatched object gives an empty list.
	 */
	@Override
	public List<IDocumentChange> identifyChange(final COSIndirectObject base,
			final COSIndirectObject changed,
			final IChangeIdentifierContext context) throws IOException,
			COSLoadException {
		final PDDocument doc = PDDocument.createFromCos(context
				.getBaseDocument());
		final List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		identifyChange(base, changed, context, doc.getPageTree(), changes);
		return changes;
	}

	/**
	 * If the /Annots array itself is the changed object, the whole array is compared. Otherwise
	 * each annotation is tried in order and the first non-empty result is returned. An empty
	 * result, such as from an annotation already processed, does not stop the loop.
	 */
	protected List<IDocumentChange> identifyChange(
			final COSIndirectObject base, final COSIndirectObject changed,
			final IChangeIdentifierContext context, final COSArray annotations,
			final int pageIndex) throws IOException, COSLoadException {
		if (annotations.getIndirectObject() == base) {
			return compareAnnotations(base, changed, context, pageIndex);
		} else {
			for (final COSObject entry : annotations) {
				final PDAnnotation annotation = (PDAnnotation) PDAnnotation.META
						.createFromCos(entry);
				final List<IDocumentChange> changes = identifyChange(base,
						changed, context, annotation, pageIndex);
				if (!changes.isEmpty()) {
					return changes;
				}
			}
		}
		return Collections.emptyList();
	}

	protected List<IDocumentChange> identifyChange(
			final COSIndirectObject base, final COSIndirectObject changed,
			final IChangeIdentifierContext context,
			final PDAnnotation annotation, final int pageIndex) throws IOException,
			COSLoadException {
		if (annotation.cosGetObject().getIndirectObject() == base) {
			return compareAnnotation(base, changed, context, pageIndex);
		}
		return Collections.emptyList();
	}

	/**
	 * A page matches when its own dictionary is the changed object. Otherwise the search moves on
	 * to the page's /Annots array, if it has one, with the page's node index as the page number.
	 */
	protected List<IDocumentChange> identifyChange(
			final COSIndirectObject base, final COSIndirectObject changed,
			final IChangeIdentifierContext context, final PDPage basePage)
			throws IOException, COSLoadException {
		if (basePage.cosGetObject().getIndirectObject() == base) {
			return comparePage(base, changed, context);
		} else {
			final COSArray annotations = basePage.cosGetDict().get(
					PDPage.DK_Annots).asArray();
			if (null != annotations) {
				return identifyChange(base, changed, context, annotations,
						basePage.getNodeIndex());
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Depth-first walk that appends to the caller's list. Unlike the annotation search, it visits
	 * every kid even after a match, so results from several nodes can accumulate.
	 */
	protected void identifyChange(final COSIndirectObject base,
			final COSIndirectObject changed,
			final IChangeIdentifierContext context, final PDPageNode node,
			final List<IDocumentChange> changes) throws IOException,
			COSLoadException {
		if (node.isPage()) {
			changes.addAll(identifyChange(base, changed, context,
					(PDPage) node));
		} else {
			if (node.cosGetObject().getIndirectObject() == base) {
				changes.addAll(comparePageTree(base, changed, context));
			} else {
				for (final PDPageNode childNode : (List<PDPageNode>) ((PDPageTree) node).getKids()) {
					identifyChange(base, changed, context, childNode, changes);
				}
			}
		}
	}
}
