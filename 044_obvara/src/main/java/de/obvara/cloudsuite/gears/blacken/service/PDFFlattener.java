/*
 * Flattens a PDF document in place. basicRun removes widget, markup and other annotations page by
 * page, in that order, and can first draw each removed annotation's normal appearance into a
 * content stream appended to its page. It then strips actions of selected types from the document,
 * its pages, annotations, form fields and outline, drops the info dictionary and saves. Boolean
 * flags pick the steps, and when actionAllRemove is set a null type set stands for every action. A
 * page attribute makes sure that the three annotation passes wrap a page's original content in q/Q
 * only once, and any exception is wrapped in a ComponentTargetException.
 */
package de.obvara.cloudsuite.gears.blacken.service;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.appearance.AppearanceCreatorRegistry;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSOperation;
import de.obvara.pdf.content.CSOperators;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAcroFormNode;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionAny;
import de.obvara.pdf.pd.PDActionJavaScript;
import de.obvara.pdf.pd.PDActionResetForm;
import de.obvara.pdf.pd.PDActionSubmitForm;
import de.obvara.pdf.pd.PDAdditionalActions;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDOutline;
import de.obvara.pdf.pd.PDOutlineItem;
import de.obvara.pdf.pd.PDOutlineNode;
import de.obvara.pdf.pd.PDPage;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.factory.IFactory;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Make a given {@link PDDocument} static and (tamper-) proof.
 * 
 */
public class PDFFlattener extends CommonDocumentProcessor {

	public static final String ARG_SetReadOnly = "setReadOnly";

	public static final String ARG_ActionAllRemove = "actionAllRemove";

	public static final String ARG_ActionJavaScriptRemove = "actionJavaScriptRemove";

	public static final String ARG_ActionSoundRemove = "actionSoundRemove";

	public static final String ARG_ActionMovieRemove = "actionMovieRemove";

	public static final String ARG_ActionSetOCGStateRemove = "actionSetOCGStateRemove";

	public static final String ARG_ActionRenditionRemove = "actionRenditionRemove";

	public static final String ARG_ActionFormRemove = "actionFormRemove";

	public static final String ARG_AnnotationMarkupRemove = "annotationMarkupRemove";

	public static final String ARG_AnnotationMarkupEmbed = "annotationMarkupEmbed";

	public static final String ARG_AnnotationWidgetRemove = "annotationWidgetRemove";

	public static final String ARG_AnnotationWidgetEmbed = "annotationWidgetEmbed";

	public static final String ARG_AnnotationOtherRemove = "annotationOtherRemove";

	public static final String ARG_AnnotationOtherEmbed = "annotationOtherEmbed";

	/**
	 * Page attribute recording that the page's existing content is already wrapped in q/Q, so
	 * later embed passes on the same page skip the wrapping.
	 */
	final static private Attribute ATTR_ENCAPSULATED = new Attribute("encapsulated");

	/**
	 * Every flag below starts as true except setReadOnly, so a plain instance removes and embeds
	 * all annotation kinds and removes every action.
	 */
	private boolean actionAllRemove = true;

	private boolean actionFormRemove = true;

	private boolean actionJavaScriptRemove = true;

	private boolean actionMovieRemove = true;

	private boolean actionRenditionRemove = true;

	private boolean actionSetOCGStateRemove = true;

	private boolean actionSoundRemove = true;

	private boolean annotationMarkupRemove = true;

	private boolean annotationMarkupEmbed = true;

	private boolean annotationWidgetRemove = true;

	private boolean annotationWidgetEmbed = true;

	private boolean annotationOtherRemove = true;

	private boolean annotationOtherEmbed = true;

	private boolean setReadOnly = false;

	public PDFFlattener(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	protected void basicRun() throws Exception {
		try {
			// The document implementation must be a PDDocument; any other type fails the cast, and
			// the catch below wraps that failure.
			PDDocument pdDoc = (PDDocument) getDocument().getImpl();
			// Running the widget pass first also clears the AcroForm, so the later action pass
			// finds no form fields to walk when widgets are removed.
			if (isAnnotationWidgetRemove()) {
				doAnnotationRemoveWidget(pdDoc);
			}
			if (isAnnotationMarkupRemove()) {
				doAnnotationRemoveMarkup(pdDoc);
			}
			if (isAnnotationOtherRemove()) {
				doAnnotationRemoveOther(pdDoc);
			}
			// A null set means every action type is removed; otherwise the set holds the type
			// names chosen by the per-type flags.
			Set actionTypes = null;
			if (!isActionAllRemove()) {
				actionTypes = new HashSet();
				if (isActionFormRemove()) {
					actionTypes.add(PDActionSubmitForm.CN_ActionType_SubmitForm);
					actionTypes.add(PDActionResetForm.CN_ActionType_ResetForm);
					actionTypes.add(PDActionAny.CN_ActionType_ImportData);
				}
				if (isActionJavaScriptRemove()) {
					actionTypes.add(PDActionJavaScript.CN_ActionType_JavaScript);
				}
				if (isActionMovieRemove()) {
					actionTypes.add(PDActionAny.CN_ActionType_Movie);
				}
				if (isActionRenditionRemove()) {
					actionTypes.add(PDActionAny.CN_ActionType_Rendition);
				}
				if (isActionSetOCGStateRemove()) {
					actionTypes.add(PDActionAny.CN_ActionType_SetOCGState);
				}
				if (isActionSoundRemove()) {
					actionTypes.add(PDActionAny.CN_ActionType_Sound);
				}
			}
			// With actionAllRemove false and every per-type flag false the set is empty, and
			// action removal is skipped entirely.
			if ((actionTypes == null) || !actionTypes.isEmpty()) {
				doActionRemove(pdDoc, actionTypes);
			}
			// The info dictionary is dropped whatever the flags say, before the single save at the
			// end.
			pdDoc.setInfoDict(null);
			pdDoc.save();
		} catch (Exception e) {
			throw new ComponentTargetException("Exception in Flattener", e);
		}
	}

	/**
	 * Walks form fields depth-first: each field's additional actions are filtered, then the field
	 * is treated as a node so its own children are visited.
	 */
	protected void doActionRemove(PDAcroFormNode node, Set types) {
		List fields = node.getGenericChildren();
		for (Iterator it = fields.iterator(); it.hasNext();) {
			PDAcroFormField field = (PDAcroFormField) it.next();
			doActionRemove(field.getAdditionalActions(), types);
			doActionRemove(field, types);
		}
	}

	/**
	 * Filters the chain of next actions of one action: a matching entry is removed from the chain
	 * together with everything chained after it, and a non-matching entry is searched recursively.
	 * Null entries are skipped.
	 */
	protected void doActionRemove(PDAction action, Set types) {
		List next = action.getNext();
		if (next != null) {
			for (Iterator it = next.iterator(); it.hasNext();) {
				PDAction nextAction = (PDAction) it.next();
				if (nextAction == null) {
					continue;
				}
				// A null type set matches every action.
				if ((types == null) || types.contains(nextAction.cosGetActionType())) {
					action.removeNext(nextAction);
				} else {
					doActionRemove(nextAction, types);
				}
			}
		}
	}

	/**
	 * Handles an additional-actions dictionary: each trigger key whose action matches is cleared,
	 * and for the other keys only the chained next actions are filtered; a null dictionary is a
	 * no-op.
	 */
	protected void doActionRemove(PDAdditionalActions additionalActions, Set types) {
		if (additionalActions == null) {
			return;
		}
		// Copying the keys lets clearAction change the dictionary while the loop runs.
		Set names = new HashSet(additionalActions.cosGetDict().keySet());
		for (Iterator it = names.iterator(); it.hasNext();) {
			COSName name = (COSName) it.next();
			PDAction action = additionalActions.getAction(name);
			if (action == null) {
				continue;
			}
			if ((types == null) || types.contains(action.cosGetActionType())) {
				// perform complete removal
				additionalActions.clearAction(name);
			} else {
				// maybe contained nexts
				doActionRemove(action, types);
			}
		}
	}

	/**
	 * Entry point of action removal, visiting the catalog's names dictionary, the document's
	 * additional actions, the open action, every page, the AcroForm fields and the outline tree,
	 * in that order.
	 */
	protected void doActionRemove(PDDocument doc, Set types) {
		// remove javascript names dict
		if ((types == null) || types.contains(PDActionJavaScript.CN_ActionType_JavaScript)) {
			COSCatalog catalog = doc.getCatalog();
			if (catalog != null) {
				COSDictionary names = catalog.cosGetNames();
				if (names != null) {
					names.remove(PDActionJavaScript.CN_ActionType_JavaScript);
				}
			}
		}
		doActionRemove(doc.getAdditionalActions(), types);
		// A matching open action is dropped outright; otherwise only its chained next actions are
		// filtered.
		PDAction action = doc.getOpenAction();
		if (action != null) {
			if ((types == null) || types.contains(action.cosGetActionType())) {
				doc.setOpenAction(null);
			} else {
				doActionRemove(action, types);
			}
		}
		// Pages are visited by following next-page links from the first page until null.
		for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
			doActionRemove(page, types);
		}
		PDAcroForm acroForm = doc.getAcroForm();
		if (acroForm != null) {
			doActionRemove(acroForm, types);
		}
		PDOutline outline = doc.getOutline();
		// doActionRemoveChildren accepts a null outline, so documents without bookmarks need no
		// check here.
		doActionRemoveChildren(outline, types);
	}

	/**
	 * Applies the open-action rule to a bookmark's action, then recurses into the bookmark's
	 * children, so the whole outline tree is covered.
	 */
	protected void doActionRemove(PDOutlineItem item, Set types) {
		PDAction action = item.getAction();
		if (action != null) {
			if ((types == null) || types.contains(action.cosGetActionType())) {
				item.setAction(null);
			} else {
				doActionRemove(action, types);
			}
		}
		doActionRemoveChildren(item, types);
	}

	/**
	 * Filters a page's additional actions, then for each annotation its additional actions and its
	 * own action, using the same match rule as above.
	 */
	protected void doActionRemove(PDPage page, Set types) {
		doActionRemove(page.getAdditionalActions(), types);
		List annotations = page.getAnnotations();
		if (annotations != null) {
			for (Iterator it = annotations.iterator(); it.hasNext();) {
				PDAnnotation annotation = (PDAnnotation) it.next();
				doActionRemove(annotation.getAdditionalActions(), types);
				PDAction action = annotation.getAction();
				if (action != null) {
					if ((types == null) || types.contains(action.cosGetActionType())) {
						annotation.setAction(null);
					} else {
						doActionRemove(action, types);
					}
				}
			}
		}
	}

	/**
	 * Returns at once for a null node; otherwise each child must be a PDOutlineItem.
	 */
	protected void doActionRemoveChildren(PDOutlineNode node, Set types) {
		if (node == null) {
			return;
		}
		for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
			PDOutlineItem item = (PDOutlineItem) it.next();
			doActionRemove(item, types);
		}
	}

	/**
	 * Draws one annotation's normal appearance onto the device. Hidden, non-printing and
	 * zero-width or zero-height annotations are skipped. If the appearance is missing or
	 * undefined, or forceCreateAppearance is set, the creator registered for the subtype builds a
	 * new one; without a creator the existing appearance is kept, and with none at all nothing is
	 * drawn.
	 */
	protected void doAnnotationEmbed(PDAnnotation annotation, ICSDevice device, boolean forceCreateAppearance) {
		if (annotation.isHidden()) {
			return;
		}
		if (!annotation.isPrint()) {
			return;
		}
		if ((annotation.getRectangle().getWidth() == 0) || (annotation.getRectangle().getHeight() == 0)) {
			return;
		}
		PDAppearance appearance = annotation.getAppearance();
		if ((appearance == null) || !appearance.isDefined() || forceCreateAppearance) {
			IAppearanceCreator appearanceCreator = AppearanceCreatorRegistry.get().lookupAppearanceCreator(
					annotation.cosGetSubtype());
			if (appearanceCreator != null) {
				appearance = appearanceCreator.createAppearance(annotation, null);
			}
		}
		if (appearance == null) {
			return;
		}
		COSName state = annotation.getAppearanceState();
		// The normal appearance is chosen for the annotation's current state; if there is no form
		// for it, nothing is drawn.
		PDForm form = appearance.getAppearance(PDAppearance.DK_N, state);
		if (form == null) {
			return;
		}
		CDSMatrix matrix = form.getMatrix();
		// use transformed bbox
		Rectangle2D tbbox = form.getTransformedBBox();
		// Saving here and restoring in finally keeps the clip and transform from reaching later
		// annotations drawn on the same device.
		device.saveState();
		try {
			// Normalizing gives a non-negative width and height whatever the corner order in the
			// annotation's rectangle.
			Rectangle2D rect = annotation.getRectangle().toNormalizedRectangle();
			// clip a little more than necessary
			device.penRectangle((float) (rect.getX() - 1.5), (float) (rect.getY() - 1.5),
					(float) (rect.getWidth() + 3), (float) (rect.getHeight() + 3));
			// The rectangle becomes an even-odd clip; pathEnd ends the path without painting it.
			device.pathClipEvenOdd();
			device.pathEnd();
			// map the form bbox onto the annotation rectangle
			AffineTransform transform = new AffineTransform();
			// Example: rect 200x100 at (50,700), tbbox 100x50 at (0,0) gives zx = zy = 2, so bbox
			// corner (0,0) lands on (50,700) and (100,50) on (250,800).
			float zx = (float) (rect.getWidth() / tbbox.getWidth());
			float zy = (float) (rect.getHeight() / tbbox.getHeight());
			transform.translate(rect.getMinX(), rect.getMinY());
			transform.scale(zx, zy);
			transform.translate(-tbbox.getX(), -tbbox.getY());
			// Concatenating applies the form matrix to content coordinates first, which fits
			// mapping the matrix-transformed bbox rather than the raw one.
			if (matrix != null) {
				transform.concatenate(matrix.toTransform());
			}
			// getMatrix yields m00, m10, m01, m11, m02, m12, the a b c d e f order of a PDF cm
			// matrix.
			double[] values = new double[6];
			transform.getMatrix(values);
			device.transform((float) values[0], (float) values[1], (float) values[2], (float) values[3],
					(float) values[4], (float) values[5]);
			CSContent content = form.getContentStream();
			// Replays the appearance form's content stream with the form's own resources into the
			// device.
			CSDeviceBasedInterpreter interpreter = new CSDeviceBasedInterpreter(null, device);
			interpreter.process(content, form.getResources());
		} finally {
			device.restoreState();
		}
	}

	protected void doAnnotationRemoveMarkup(PDDocument doc) {
		for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
			doAnnotationRemoveMarkup(page);
		}
	}

	/**
	 * Removes the markup annotations of one page, first drawing each into a detached creator when
	 * annotationMarkupEmbed is set. The list is copied because removeAnnotation changes the page's
	 * list during the loop.
	 */
	protected void doAnnotationRemoveMarkup(PDPage page) {
		List annotations = page.getAnnotations();
		if (annotations != null) {
			boolean embed = isAnnotationMarkupEmbed();
			annotations = new ArrayList(annotations);
			CSCreator creator = null;
			if (embed) {
				encapsulatePageContents(page);
				creator = CSCreator.createNewDetached(page);
			}
			for (Iterator it = annotations.iterator(); it.hasNext();) {
				PDAnnotation annotation = (PDAnnotation) it.next();
				if (!annotation.isMarkupAnnotation()) {
					continue;
				}
				// Embedding failures are swallowed and finally still removes the annotation, so a
				// broken appearance only loses its drawing.
				try {
					if (embed) {
						doAnnotationEmbed(annotation, creator, false);
					}
				} catch (RuntimeException e) {
					// ignore
				} finally {
					page.removeAnnotation(annotation);
				}
			}
			// The drawn content goes after the closing Q, so it runs in the page's initial
			// graphics state and paints over the page; this also happens when no annotation on the
			// page matched.
			if (embed) {
				creator.flush();
				page.addContentStream(creator.getContent());
			}
		}
	}

	protected void doAnnotationRemoveOther(PDDocument doc) {
		for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
			doAnnotationRemoveOther(page);
		}
	}

	/**
	 * Same steps as the markup pass, for annotations that are neither markup nor widget
	 * annotations.
	 */
	protected void doAnnotationRemoveOther(PDPage page) {
		List annotations = page.getAnnotations();
		if (annotations != null) {
			boolean embed = isAnnotationOtherEmbed();
			annotations = new ArrayList(annotations);
			CSCreator creator = null;
			if (embed) {
				encapsulatePageContents(page);
				creator = CSCreator.createNewDetached(page);
			}
			for (Iterator it = annotations.iterator(); it.hasNext();) {
				PDAnnotation annotation = (PDAnnotation) it.next();
				if (annotation.isMarkupAnnotation() || annotation.isWidgetAnnotation()) {
					continue;
				}
				try {
					if (embed) {
						doAnnotationEmbed(annotation, creator, false);
					}
				} catch (RuntimeException e) {
					// ignore
				} finally {
					page.removeAnnotation(annotation);
				}
			}
			if (embed) {
				creator.flush();
				page.addContentStream(creator.getContent());
			}
		}
	}

	/**
	 * forceCreate follows the AcroForm's NeedAppearances flag, so in that case widget appearances
	 * are rebuilt by the registered creators instead of reused.
	 */
	protected void doAnnotationRemoveWidget(PDDocument doc) {
		boolean forceCreate = false;
		PDAcroForm form = doc.getAcroForm();
		if (form != null) {
			forceCreate = form.getNeedAppearances();
		}
		for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
			doAnnotationRemoveWidget(page, forceCreate);
		}
		// set acro form to null for complete removal
		doc.setAcroForm(null);
	}

	/**
	 * Same steps as the markup pass, for widget annotations, passing forceCreate on to the
	 * appearance lookup.
	 */
	protected void doAnnotationRemoveWidget(PDPage page, boolean forceCreate) {
		List annotations = page.getAnnotations();
		if (annotations != null) {
			boolean embed = isAnnotationWidgetEmbed();
			annotations = new ArrayList(annotations);
			CSCreator creator = null;
			if (embed) {
				encapsulatePageContents(page);
				creator = CSCreator.createNewDetached(page);
			}
			for (Iterator it = annotations.iterator(); it.hasNext();) {
				PDAnnotation annotation = (PDAnnotation) it.next();
				if (!annotation.isWidgetAnnotation()) {
					continue;
				}
				try {
					if (embed) {
						doAnnotationEmbed(annotation, creator, forceCreate);
					}
				} catch (RuntimeException e) {
					// ignore
				} finally {
					page.removeAnnotation(annotation);
				}
			}
			if (embed) {
				creator.flush();
				page.addContentStream(creator.getContent());
			}
		}
	}

	/**
	 * Prepends a stream holding q and appends one holding Q around the page's current content. The
	 * attribute makes repeated calls from the other passes return early, so the page gets only one
	 * q/Q pair.
	 */
	protected void encapsulatePageContents(PDPage page) {
		Boolean encapsulated = (Boolean) page.getAttribute(ATTR_ENCAPSULATED);
		if (Boolean.TRUE.equals(encapsulated)) {
			return;
		}
		page.setAttribute(ATTR_ENCAPSULATED, Boolean.TRUE);
		// wrap the current content in save/restore
		CSContent content = CSContent.createNew();
		CSOperation operation = new CSOperation(CSOperators.CSO_q);
		content.addOperation(operation);
		page.prependContentStream(content);
		content = CSContent.createNew();
		operation = new CSOperation(CSOperators.CSO_Q);
		content.addOperation(operation);
		page.addContentStream(content);
	}

	/**
	 * The passes read the flags through these getters, so changed values take effect on the next
	 * run.
	 */
	public boolean isActionAllRemove() {
		return actionAllRemove;
	}

	public boolean isActionFormRemove() {
		return actionFormRemove;
	}

	public boolean isActionJavaScriptRemove() {
		return actionJavaScriptRemove;
	}

	public boolean isActionMovieRemove() {
		return actionMovieRemove;
	}

	public boolean isActionRenditionRemove() {
		return actionRenditionRemove;
	}

	public boolean isActionSetOCGStateRemove() {
		return actionSetOCGStateRemove;
	}

	public boolean isActionSoundRemove() {
		return actionSoundRemove;
	}

	public boolean isAnnotationMarkupEmbed() {
		return annotationMarkupEmbed;
	}

	public boolean isAnnotationMarkupRemove() {
		return annotationMarkupRemove;
	}

	public boolean isAnnotationOtherEmbed() {
		return annotationOtherEmbed;
	}

	public boolean isAnnotationOtherRemove() {
		return annotationOtherRemove;
	}

	public boolean isAnnotationWidgetEmbed() {
		return annotationWidgetEmbed;
	}

	public boolean isAnnotationWidgetRemove() {
		return annotationWidgetRemove;
	}

	public boolean isSetReadOnly() {
		return setReadOnly;
	}

	public void setActionAllRemove(boolean actionAllRemove) {
		this.actionAllRemove = actionAllRemove;
	}

	public void setActionFormRemove(boolean actionFormRemove) {
		this.actionFormRemove = actionFormRemove;
	}

	public void setActionJavaScriptRemove(boolean removeJavaScript) {
		this.actionJavaScriptRemove = removeJavaScript;
	}

	public void setActionMovieRemove(boolean actionMovieRemove) {
		this.actionMovieRemove = actionMovieRemove;
	}

	public void setActionRenditionRemove(boolean actionRenditionRemove) {
		this.actionRenditionRemove = actionRenditionRemove;
	}

	public void setActionSetOCGStateRemove(boolean actionSetOCGStateRemove) {
		this.actionSetOCGStateRemove = actionSetOCGStateRemove;
	}

	public void setActionSoundRemove(boolean actionSoundRemove) {
		this.actionSoundRemove = actionSoundRemove;
	}

	public void setAnnotationMarkupEmbed(boolean embeddAnnotations) {
		this.annotationMarkupEmbed = embeddAnnotations;
	}

	public void setAnnotationMarkupRemove(boolean annotationMarkupRemove) {
		this.annotationMarkupRemove = annotationMarkupRemove;
	}

	public void setAnnotationOtherEmbed(boolean annotationAnyEmbed) {
		this.annotationOtherEmbed = annotationAnyEmbed;
	}

	public void setAnnotationOtherRemove(boolean annotationAnyRemove) {
		this.annotationOtherRemove = annotationAnyRemove;
	}

	public void setAnnotationWidgetEmbed(boolean annotationWidgetEmbed) {
		this.annotationWidgetEmbed = annotationWidgetEmbed;
	}

	public void setAnnotationWidgetRemove(boolean annotationWidgetRemove) {
		this.annotationWidgetRemove = annotationWidgetRemove;
	}

	public void setSetReadOnly(boolean setReadOnly) {
		this.setReadOnly = setReadOnly;
	}

}
