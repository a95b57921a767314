/*
 * Flattens a PDF document held by a document processor. It can remove annotations, first painting
 * their normal appearance into the page content, and it can strip actions everywhere they can sit.
 * basicRun reads the option flags, which FlattenerFactory fills before the run. It then runs the
 * markup, widget and other annotation passes in that order, and finally the action pass. Each
 * annotation pass wraps the existing page content in q/Q once per page, tracked with a page
 * attribute. The pass then appends a fresh content stream holding the rendered appearances. The
 * action pass walks the catalog, open action, document, page, annotation, form field and outline
 * actions, including chained next actions.
 */
package com.rentatix.pdf.processor.flatten;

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
import de.obvara.pdf.pd.PDOutlineItem;
import de.obvara.pdf.pd.PDOutlineNode;
import de.obvara.pdf.pd.PDPage;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * {@code Flattener} is a generic background processor to flatten a {@code PDDocument}.
 * <p>
 * Annotations (markup, widgets and others) are removed, optionally rendering their appearance into the page
 * content. Actions are removed, either all of them or only selected action types.
 */
public class Flattener extends CommonDocumentProcessor {
    
    /**
     * Argument keys that FlattenerFactory reads to set the matching flags below.
     */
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
    
    private final static IMessageBundle Msg = PACKAGE.Messages;
    
    /**
     * Page attribute recording that the page content is already wrapped in q/Q, so later passes on
     * the same page do not wrap it again.
     */
    private final static Attribute ATTR_ENCAPSULATED = new Attribute("encapsulated");
    
    /**
     * When true, basicRun passes a null type set, so every action is removed and the individual
     * type flags below are not read.
     */
    private boolean actionAllRemove = true;
    // individual action types to remove are only considered
    // if not isActionAllRemove()
    private boolean actionFormRemove = true;
    private boolean actionJavaScriptRemove = true;
    private boolean actionMovieRemove = true;
    private boolean actionRenditionRemove = true;
    private boolean actionSetOCGStateRemove = true;
    private boolean actionSoundRemove = true;
    
    /**
     * Each Remove flag gates a whole annotation pass. The matching Embed flag only decides whether
     * appearances are painted before removal, so it has no effect while its Remove flag is false.
     */
    private boolean annotationMarkupRemove = true;
    private boolean annotationMarkupEmbed = true;
    private boolean annotationWidgetRemove = true;
    private boolean annotationWidgetEmbed = true;
    private boolean annotationOtherRemove = true;
    private boolean annotationOtherEmbed = true;
    
    /**
     * When true, basicRun marks the document's locator read only before any content is changed.
     */
    private boolean setReadOnly = true;
    
    public Flattener(IFactory factory, IDocument document) {
        super(factory, document);
    }
    
    /**
     * Runs the enabled passes against the PDDocument behind the document. Any exception from any
     * step is wrapped in a ComponentTargetException, and ok() is reached only after every enabled
     * step has finished.
     */
    @Override
    protected void basicRun() {
        IProgressMonitor monitor = Reporter.get().reportActivityStart(Msg.getMessage("Flattener.ActivityStart"), 0);
        try {
            PDDocument doc = (PDDocument) getDocument().getImpl();
            
            if (isSetReadOnly()) {
                // mark the document's locator read only
                getDocument().getLocator().setReadOnly();
            }
            // Widget removal clears the AcroForm, and this runs before the action pass. As a
            // result, form field actions are walked only when widget removal is off.
            if (isAnnotationMarkupRemove()) {
                doAnnotationRemoveMarkup(doc);
            }
            if (isAnnotationWidgetRemove()) {
                doAnnotationRemoveWidget(doc);
            }
            if (isAnnotationOtherRemove()) {
                doAnnotationRemoveOther(doc);
            }
            // A null set means remove every action type. A set means remove only the listed types
            // and prune the chains of all other actions.
            Set removeTypes = null;
            if (!isActionAllRemove()) {
                removeTypes = new HashSet();
                // The form flag covers three action types at once: submit, reset and import data.
                if (isActionFormRemove()) {
                    removeTypes.add(PDActionSubmitForm.CN_ActionType_SubmitForm);
                    removeTypes.add(PDActionResetForm.CN_ActionType_ResetForm);
                    removeTypes.add(PDActionAny.CN_ActionType_ImportData);
                }
                if (isActionJavaScriptRemove()) {
                    removeTypes.add(PDActionJavaScript.CN_ActionType_JavaScript);
                }
                if (isActionMovieRemove()) {
                    removeTypes.add(PDActionAny.CN_ActionType_Movie);
                }
                if (isActionRenditionRemove()) {
                    removeTypes.add(PDActionAny.CN_ActionType_Rendition);
                }
                if (isActionSetOCGStateRemove()) {
                    removeTypes.add(PDActionAny.CN_ActionType_SetOCGState);
                }
                if (isActionSoundRemove()) {
                    removeTypes.add(PDActionAny.CN_ActionType_Sound);
                }
            }
            // With actionAllRemove false and every type flag false, the set is empty and the whole
            // action pass is skipped. With only the JavaScript flag true, the set is {JavaScript},
            // so only JavaScript actions and the document JavaScript names entry are removed.
            if (removeTypes == null || !removeTypes.isEmpty()) {
                doActionRemove(doc, removeTypes);
            }
            Reporter.get().reportStatus(Msg.getString("Flattener.StatusReady"), 0);
            ok();
        } catch (Exception e) {
            String reason = Msg.getString("Flattener.Error"); //$NON-NLS-1$
            String text = Msg.getString("Flattener.ErrorRun"); //$NON-NLS-1$
            throw new ComponentTargetException(text, e);
        } finally {
            // Ends the progress activity on success and on failure alike.
            monitor.end();
        }
    }
    
    /**
     * For each child of a form node, cleans the child's additional actions and then recurses into
     * the child itself. The child field's own direct action is not examined here.
     */
    protected void doActionRemove(PDAcroFormNode node, Set removeTypes) {
        List children = node.getGenericChildren();
        for (Iterator it = children.iterator(); it.hasNext();) {
            PDAcroFormField nodeField = (PDAcroFormField) it.next();
            PDAdditionalActions am = nodeField.getAdditionalActions();
            doActionRemove(am, removeTypes);
            doActionRemove(nodeField, removeTypes);
        }
    }
    
    /**
     * Prunes the next chain of an action that is itself being kept. A chained action of a removed
     * type is detached together with everything chained after it. A kept chained action is
     * recursed into. Null chain entries are skipped.
     */
    protected void doActionRemove(PDAction action, Set removeTypes) {
        List nexts = action.getNext();
        if (nexts != null) {
            for (Iterator itNext = nexts.iterator(); itNext.hasNext();) {
                PDAction next = (PDAction) itNext.next();
                if (next == null) {
                    continue;
                }
                // Equivalent to the test used elsewhere: remove when the set is null or contains
                // the type, otherwise keep and descend.
                if (removeTypes != null && !removeTypes.contains(next.cosGetActionType())) {
                    // try cleanup next actions
                    doActionRemove(next, removeTypes);
                } else {
                    // clean it
                    action.removeNext(next);
                }
            }
        }
    }
    
    /**
     * Cleans each trigger entry of an additional-actions dictionary. A null dictionary is a no-op.
     */
    protected void doActionRemove(PDAdditionalActions aa, Set removeTypes) {
        if (aa == null) {
            return;
        }
        // Iterates over a copy of the key set, because clearAction changes the dictionary while
        // the loop is running.
        for (Iterator itEntry = new HashSet(aa.cosGetDict().keySet()).iterator(); itEntry.hasNext();) {
            COSName entry = (COSName) itEntry.next();
            PDAction a = aa.getAction(entry);
            if (a == null) {
                continue;
            }
            // Example: with the set {JavaScript}, an entry holding a JavaScript action is cleared.
            // An entry holding a submit-form action stays, but its chain is still searched for
            // JavaScript actions.
            if (removeTypes == null || removeTypes.contains(a.cosGetActionType())) {
                // clean it
                aa.clearAction(entry);
            } else {
                // try cleaning next actions
                doActionRemove(a, removeTypes);
            }
        }
    }
    
    /**
     * Entry point of the action pass. It covers the catalog names, the document additional
     * actions, the open action, every page with its annotations, the AcroForm fields if the form
     * still exists, and the outline tree.
     */
    protected void doActionRemove(PDDocument doc, Set removeTypes) {
        // Document-level scripts live in the catalog's names dictionary rather than in an action
        // slot. Dropping that entry removes them all at once, and only when JavaScript is among
        // the types being removed.
        if (removeTypes == null || removeTypes.contains(PDActionJavaScript.CN_ActionType_JavaScript)) {
            // clean Document JS
            COSCatalog cat = doc.getCatalog();
            if (cat != null) {
                COSDictionary names = cat.cosGetNames();
                if (names != null) {
                    names.remove(PDActionJavaScript.CN_ActionType_JavaScript);
                }
            }
        }
        PDAdditionalActions da = doc.getAdditionalActions();
        doActionRemove(da, removeTypes);
        PDAction action = doc.getOpenAction();
        if (action != null) {
            // A matching open action is unset entirely. Otherwise only its chain is pruned.
            if (removeTypes == null || removeTypes.contains(action.cosGetActionType())) {
                // clean it
                doc.setOpenAction(null);
            } else {
                // try cleaning next actions
                doActionRemove(action, removeTypes);
            }
        }
        // Process the pages's additional actions
        for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
            doActionRemove(page, removeTypes);
        }
        // Process the field's additional actions
        PDAcroForm acroForm = doc.getAcroForm();
        if (acroForm != null) {
            doActionRemove(acroForm, removeTypes);
        }
        // remove outline actions
        PDOutlineNode outlines = doc.getOutline();
        // The outline may be absent. doActionRemoveChildren returns at once on null.
        doActionRemoveChildren(outlines, removeTypes);
    }
    
    /**
     * Cleans an outline item's own action, or prunes its chain, and then recurses into the item's
     * children. Together with doActionRemoveChildren this covers the whole outline tree depth
     * first.
     */
    protected void doActionRemove(PDOutlineItem item, Set removeTypes) {
        PDAction action = item.getAction();
        if (action != null) {
            if (removeTypes == null || removeTypes.contains(action.cosGetActionType())) {
                // clean it
                item.setAction(null);
            } else {
                // try cleaning next actions
                doActionRemove(action, removeTypes);
            }
        }
        doActionRemoveChildren(item, removeTypes);
    }
    
    /**
     * Cleans the page's additional actions, then for each annotation both its additional actions
     * and its direct action. This pass changes only actions and does not remove annotations.
     */
    protected void doActionRemove(PDPage page, Set removeTypes) {
        PDAdditionalActions am = page.getAdditionalActions();
        doActionRemove(am, removeTypes);
        // Process the pages's annotations and the annotations actions
        List annotations = page.getAnnotations();
        if (annotations == null) {
            // nothing to do
        } else {
            for (Iterator it = annotations.iterator(); it.hasNext();) {
                PDAnnotation annotation = (PDAnnotation) it.next();
                am = annotation.getAdditionalActions();
                doActionRemove(am, removeTypes);
                PDAction action = annotation.getAction();
                if (action == null) {
                    continue;
                }
                if (removeTypes == null || removeTypes.contains(action.cosGetActionType())) {
                    // clean it
                    annotation.setAction(null);
                } else {
                    // try cleaning next actions
                    doActionRemove(action, removeTypes);
                }
            }
        }
    }
    
    /**
     * Visits each direct child of an outline node. A null node is tolerated so callers need not
     * check for an absent outline.
     */
    protected void doActionRemoveChildren(PDOutlineNode node, Set removeTypes) {
        if (node == null) {
            return;
        }
        List children = node.getChildren();
        for (Iterator it = children.iterator(); it.hasNext();) {
            PDOutlineItem child = (PDOutlineItem) it.next();
            doActionRemove(child, removeTypes);
        }
    }
    
    /**
     * render the annotation appearance into the document content stream.
     * <p>
     * If there is an existing appearance take that.
     * <p>
     * If update is true or there is no existing appearance, try to create a new one.
     * <p>
     * If this was not successfull, skip the annotation.
     * 
     * @param annotation
     * @param creator
     * @param update
     *            a value of <code>true</code> will enforce an update and ignore and appearance in the annotation
     */
    protected void doAnnotationEmbed(PDAnnotation annotation, ICSDevice creator, boolean update) {
        // Hidden and non-printing annotations are not painted, but the calling pass still removes
        // them.
        if (annotation.isHidden()) {
            return;
        }
        if (!annotation.isPrint()) {
            return;
        }
        PDAppearance egoAppearance = annotation.getAppearance();
        // Update is true only for the widget pass when the form's NeedAppearances flag is set. A
        // missing appearance, or a subtype with no registered creator, leaves the old appearance
        // in use or null.
        if (egoAppearance == null || !egoAppearance.isDefined() || update) {
            // no appearance yet, try to create one
            IAppearanceCreator appearanceCreator = AppearanceCreatorRegistry.get().lookupAppearanceCreator(
                    annotation.cosGetSubtype());
            if (appearanceCreator != null) {
                egoAppearance = appearanceCreator.createAppearance(annotation, null);
            }
        }
        // Without an existing or generated appearance the annotation is skipped silently.
        if (egoAppearance == null) {
            return;
        }
        COSName state = annotation.getAppearanceState();
        // Picks the normal appearance for the annotation's current state, for example the on or
        // off state of a checkbox.
        PDForm form = egoAppearance.getAppearance(PDAppearance.DK_N, state);
        if (form == null) {
            // some weirdness. Can't render this thing.
            return;
        }
        CDSMatrix matrix = form.getMatrix();
        // calculate fitting bboxes
        Rectangle2D bboxForm = form.getTransformedBBox();
        // Saving state first lets the clip and transform below reach only this annotation's
        // drawing.
        creator.saveState();
        try {
            // limit print to widget bbox
            Rectangle2D bboxWidget = annotation.getRectangle().toNormalizedRectangle();
            // allow for 1.5 out of bounds
            creator.penRectangle((float) (bboxWidget.getX() - 1.5), (float) (bboxWidget.getY() - 1.5),
                    (float) (bboxWidget.getWidth() + 3), (float) (bboxWidget.getHeight() + 3));
            // In PDF a clip only takes effect once the path is ended, so the clip is followed by
            // an end-path without painting.
            creator.pathClipEvenOdd();
            creator.pathEnd();
            // generate widget transform
            AffineTransform at = new AffineTransform();
            float sx = (float) (bboxWidget.getWidth() / bboxForm.getWidth());
            float sy = (float) (bboxWidget.getHeight() / bboxForm.getHeight());
            at.translate(bboxWidget.getMinX(), bboxWidget.getMinY());
            at.scale(sx, sy);
            at.translate(-bboxForm.getX(), -bboxForm.getY());
            // concat the form matrix
            if (matrix != null) {
                // AffineTransform concatenation applies the form matrix to points first, before
                // the bbox offset, scale and translation above.
                at.concatenate(matrix.toTransform());
            }
            // concat the widget transform to current CTM
            double[] data = new double[6];
            // getMatrix yields m00, m10, m01, m11, m02, m12, which is the a b c d e f operand
            // order of the PDF cm operator.
            at.getMatrix(data);
            creator.transform((float) data[0], (float) data[1], (float) data[2], (float) data[3], (float) data[4],
                    (float) data[5]);
            CSContent content = form.getContentStream();
            // Replays the form's content operations through the creator, so the appearance becomes
            // ordinary page content under the clip and transform set above.
            CSDeviceBasedInterpreter interpreter = new CSDeviceBasedInterpreter(null, creator);
            interpreter.process(content, form.getResources());
        } finally {
            // restore the widget rectangle
            creator.restoreState();
        }
    }
    
    protected void doAnnotationRemoveMarkup(PDDocument doc) {
        // Process the pages's annotations and the annotations actions
        for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
            // Runs the markup pass page by page, following the page tree's next-page links.
            doAnnotationRemoveMarkup(page);
        }
    }
    
    /**
     * Removes every markup annotation from the page, painting each one into a new content stream
     * first if markup embedding is on.
     */
    protected void doAnnotationRemoveMarkup(PDPage page) {
        List annotations = page.getAnnotations();
        if (annotations == null) {
            return;
        }
        final boolean generateAppearance = isAnnotationMarkupEmbed();
        // Iterates over a copy because removeAnnotation changes the page's list during the loop.
        List working = new ArrayList(annotations);
        CSCreator creator = null;
        if (generateAppearance) {
            // Wrapping must happen before the new stream is appended. The original content then
            // ends with Q, and the appended appearances start from the default graphics state.
            encapsulatePageContents(page);
            creator = CSCreator.createNewDetached(page);
        }
        for (Iterator it = working.iterator(); it.hasNext();) {
            PDAnnotation annotation = (PDAnnotation) it.next();
            if (!annotation.isMarkupAnnotation()) {
                continue;
            }
            // The finally block removes the annotation even when painting throws. A
            // RuntimeException is swallowed so one bad annotation does not stop the page.
            try {
                if (generateAppearance) {
                    doAnnotationEmbed(annotation, creator, false);
                }
            } catch (RuntimeException ex) {
                // ignore it
            } finally {
                page.removeAnnotation(annotation);
            }
        }
        if (generateAppearance) {
            // if we did not create new contents to be added,
            // we must not add them
            creator.flush();
            // The rendered stream is appended after the closing Q added by
            // encapsulatePageContents.
            page.addContentStream(creator.getContent());
        }
    }
    
    protected void doAnnotationRemoveOther(PDDocument doc) {
        // Process the pages's annotations and the annotations actions
        for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
            // Runs the pass for annotations that are neither markup nor widgets, page by page.
            doAnnotationRemoveOther(page);
        }
    }
    
    /**
     * Same sequence as the markup pass, but it selects annotations that are neither markup nor
     * widgets.
     */
    protected void doAnnotationRemoveOther(PDPage page) {
        List annotations = page.getAnnotations();
        if (annotations == null) {
            return;
        }
        final boolean generateAppearance = isAnnotationOtherEmbed();
        List working = new ArrayList(annotations);
        CSCreator creator = null;
        if (generateAppearance) {
            encapsulatePageContents(page);
            creator = CSCreator.createNewDetached(page);
        }
        for (Iterator it = working.iterator(); it.hasNext();) {
            PDAnnotation annotation = (PDAnnotation) it.next();
            if (annotation.isMarkupAnnotation() || annotation.isWidgetAnnotation()) {
                continue;
            }
            try {
                if (generateAppearance) {
                    doAnnotationEmbed(annotation, creator, false);
                }
            } catch (RuntimeException ex) {
                // ignore this annotation
            } finally {
                page.removeAnnotation(annotation);
            }
        }
        if (generateAppearance) {
            // if we did not create new contents to be added,
            // we must not add them
            creator.flush();
            page.addContentStream(creator.getContent());
        }
    }
    
    /**
     * Removes all widgets from every page and then drops the AcroForm, so no form fields remain.
     */
    protected void doAnnotationRemoveWidget(PDDocument doc) {
        // read NeedAppearances before the widgets and the acro form are removed
        boolean needsAppearance = false;
        PDAcroForm acroForm = doc.getAcroForm();
        if (acroForm != null) {
            needsAppearance = acroForm.getNeedAppearances();
        }
        // NeedAppearances read above is passed to every page so existing widget appearances are
        // regenerated rather than trusted.
        for (PDPage page = doc.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
            doAnnotationRemoveWidget(page, needsAppearance);
        }
        // Cleared only after every page is processed, because the NeedAppearances value was needed
        // first.
        doc.setAcroForm(null);
    }
    
    /**
     * Same sequence as the markup pass, limited to widget annotations. The needsAppearance value
     * is forwarded as the update argument, forcing appearance creation.
     */
    protected void doAnnotationRemoveWidget(PDPage page, boolean needsAppearance) {
        List annotations = page.getAnnotations();
        if (annotations == null) {
            return;
        }
        final boolean generateAppearance = isAnnotationWidgetEmbed();
        List working = new ArrayList(annotations);
        CSCreator creator = null;
        if (generateAppearance) {
            encapsulatePageContents(page);
            creator = CSCreator.createNewDetached(page);
        }
        for (Iterator it = working.iterator(); it.hasNext();) {
            PDAnnotation annotation = (PDAnnotation) it.next();
            if (!annotation.isWidgetAnnotation()) {
                continue;
            }
            try {
                if (generateAppearance) {
                    doAnnotationEmbed(annotation, creator, needsAppearance);
                }
            } catch (RuntimeException ex) {
                // ignore this widget
            } finally {
                page.removeAnnotation(annotation);
            }
        }
        if (generateAppearance) {
            // if we did not create new contents to be added,
            // we must not add them
            creator.flush();
            page.addContentStream(creator.getContent());
        }
    }
    
    /**
     * Wraps the page's existing content as q, original streams, Q, at most once per page. Example:
     * after the markup and widget passes the page reads q, original, Q, markup stream, widget
     * stream.
     */
    protected void encapsulatePageContents(PDPage page) {
        // encapsulate the page content: use q/Q around
        Boolean encapsulated = (Boolean) page.getAttribute(ATTR_ENCAPSULATED);
        // The identity comparison works because only Boolean.TRUE is ever stored under this
        // attribute.
        if (encapsulated == Boolean.TRUE) {
            // already done by another operation
            return;
        }
        page.setAttribute(ATTR_ENCAPSULATED, Boolean.TRUE);
        CSContent contentQ = CSContent.createNew();
        contentQ.addOperation(new CSOperation(CSOperators.CSO_q));
        page.prependContentStream(contentQ);
        CSContent contentQR = CSContent.createNew();
        contentQR.addOperation(new CSOperation(CSOperators.CSO_Q));
        page.addContentStream(contentQR);
    }
    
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
    
    /**
     * When false, the six type flags below decide what the action pass removes, and the form flag
     * alone adds three types.
     */
    public void setActionAllRemove(boolean actionAllRemove) {
        this.actionAllRemove = actionAllRemove;
    }
    
    public void setActionFormRemove(boolean actionFormRemove) {
        this.actionFormRemove = actionFormRemove;
    }
    
    public void setActionJavaScriptRemove(boolean actionJavaScriptRemove) {
        this.actionJavaScriptRemove = actionJavaScriptRemove;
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
    
    /**
     * Read only while the markup pass runs, that is, when annotationMarkupRemove is true.
     */
    public void setAnnotationMarkupEmbed(boolean annotationMarkupEmbed) {
        this.annotationMarkupEmbed = annotationMarkupEmbed;
    }
    
    public void setAnnotationMarkupRemove(boolean annotationMarkupRemove) {
        this.annotationMarkupRemove = annotationMarkupRemove;
    }
    
    public void setAnnotationOtherEmbed(boolean annotationOtherEmbed) {
        this.annotationOtherEmbed = annotationOtherEmbed;
    }
    
    public void setAnnotationOtherRemove(boolean annotationOtherRemove) {
        this.annotationOtherRemove = annotationOtherRemove;
    }
    
    public void setAnnotationWidgetEmbed(boolean annotationWidgetEmbed) {
        this.annotationWidgetEmbed = annotationWidgetEmbed;
    }
    
    public void setAnnotationWidgetRemove(boolean annotationWidgetRemove) {
        this.annotationWidgetRemove = annotationWidgetRemove;
    }
    
    /**
     * Read once at the start of basicRun, before any pass runs.
     */
    public void setSetReadOnly(boolean setReadOnly) {
        this.setReadOnly = setReadOnly;
    }
    
}
