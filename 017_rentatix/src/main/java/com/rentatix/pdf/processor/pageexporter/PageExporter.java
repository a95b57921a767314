/*
 * Extracts selected pages into a new document and can optionally delete them from the original.
 * basicRun deep copies the processed document and gives the copy a counted name.
 * removeDestinationPages then disposes every page of the copy outside the selected range. If
 * deleteAfterExtract is true, removeSourcePages disposes the selected pages from the original.
 * updateDoc runs on each document after its pages are removed. It clears the open action and
 * annotation actions whose GoTo target page is no longer in the tree. The copy is wrapped as a PDF
 * IDocument and returned as the result.
 */
package com.rentatix.pdf.processor.pageexporter;

import com.rentatix.document.pdf.PageProcessorTools;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.IAdditionalActionSupport;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionGoTo;
import de.obvara.pdf.pd.PDAdditionalActions;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExplicitDestination;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageNode;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Iterator;
import java.util.List;

/**
 * Extracts pages from a document and save them to a target document.
 * 
 */
public class PageExporter extends CommonDocumentProcessor {

    /**
     * This argument key is read as a boolean and defaults to false, in which case the original
     * document is left unchanged.
     */
    public final static String ARG_DELETE_AFTER_EXTRACT = "deleteAfterExtract"; //$NON-NLS-1$

    /**
     * The counter is shared by every PageExporter, incremented on each createName call and never
     * reset.
     */
    private static int COUNTER = 0;

    private static final ILogger Log = PACKAGE.Log;

    private static final IMessageBundle Msg = PACKAGE.Messages;

    /**
     * @param source
     * @return The new name
     */
    protected static String createName(final String source) {
        // The first call yields "Exported pages from A". A later call, for example the second,
        // yields "Exported pages from B [2]", even when the source name differs.
        String name = "Exported pages from " + source; //$NON-NLS-1$
        COUNTER++;
        if (COUNTER > 1) {
            name += " [" + COUNTER + "]"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return name;
    }

    /**
     * This stays null until basicRun succeeds and is what basicGetResult returns.
     */
    private IDocument exported;

    /**
     * Create a {@link PageExporter} for a document
     * 
     * @param factory
     * @param document
     */
    public PageExporter(final IFactory factory, final IDocument document) {
        super(factory, document);
    }

    @Override
    protected Object basicGetResult() {
        return exported;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void basicRun() {
        final IProgressMonitor monitor = Reporter
                .get()
                .reportActivityStart(
                        Msg.getMessage("PageExporter.ExtractPages"), 0); //$NON-NLS-1$
        try {
            final PDDocument origin = getPDDoc();
            final String name = createName(origin.getName());
            // The copy is taken before any page is removed from the origin, so it still contains
            // every page when the selection is applied to it.
            final PDDocument target = origin.copyDeep();
            target.setName(name);

            // Each document is updated right after its own removal, so its actions are checked
            // against the page tree that remains.
            removeDestinationPages(target);
            updateDoc(target);
            removeSourcePages(origin);
            updateDoc(origin);

            // The copy is wrapped using the PDF document type ID with a null second argument.
            exported = DocumentTools.createFromImpl(
                    "com.rentatix.document.pdf.PDFDocumentType", null, target); //$NON-NLS-1$
            Reporter.get().reportStatus(Msg.getString("PageExporter.SuccessMessage"), 0); //$NON-NLS-1$
            ok();
        } catch (final Exception e) {
            Msg.getString("PageExporter.Error"); //$NON-NLS-1$
            final String error = Msg.getString("PageExporter.ErrorExtractingPages"); //$NON-NLS-1$
            throw new ComponentTargetException(error, e);
        } finally {
            monitor.end();
        }
    }

    /**
     * Create an equivalent destination for another page
     * 
     * @param destPDPage
     *            the reference destination
     * @param pDPage
     *            the new page for the copied destination
     * @return A destination on pDPage in same view and view parameters as destPDPage
     */
    protected PDExplicitDestination createDestination(final PDExplicitDestination destPDPage,
            final PDPage pDPage) {
        // The destination's COS object is copied shallowly and the page is set on the copy, so
        // destPDPage itself keeps its page.
        final PDExplicitDestination dest = PDExplicitDestination.META.createFromCos(destPDPage
                .cosGetObject().copyShallow());
        dest.setPage(pDPage);
        return dest;
    }

    /**
     * Recursive disposing of element and parents left empty
     * 
     * @param node
     */
    protected void dispose(final PDPageNode node) {
        // The parent is read before the node is disposed. Any parent left with a count of zero is
        // disposed in turn. The recursion moves upward until a parent still has children or there
        // is no parent.
        final PDPageTree parent = node.getParent();

        node.dispose();

        if (parent != null && parent.getCount() == 0) {
            dispose(parent);
        }
    }

    protected boolean getDeleteAfterExtract() {
        return ArgTools.getBool(getArgs(), ARG_DELETE_AFTER_EXTRACT, false);
    }

    /**
     * Get the underlying pdf document from an IDocument
     * 
     * @return the currently assigned pdf document
     */
    protected PDDocument getPDDoc() {
        return (PDDocument) getDocument().getImpl();
    }

    @SuppressWarnings("unchecked")
    protected void removeDestinationPages(final PDDocument destination) {
        // The range is computed against the copy, so contains compares the copy's own page
        // objects.
        final List<PDPage> pages = PageProcessorTools.getPageRange(getArgs(), "", destination); //$NON-NLS-1$
        PDPage page = destination.getPageTree().getFirstPage();
        while (page != null) {
            if (!pages.contains(page)) {
                // The successor is fetched before the current page is disposed, so the walk
                // continues from a page still linked in the tree.
                final PDPage nextPage = page;
                page = page.getNextPage();
                dispose(nextPage);
            } else {
                page = page.getNextPage();
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void removeSourcePages(final PDDocument origin) {
        if (!getDeleteAfterExtract()) {
            return;
        }
        // The same range argument as removeDestinationPages is used, here evaluated against the
        // origin, so the two sets of pages mirror each other.
        final List<PDPage> pages = PageProcessorTools.getPageRange(getArgs(), "", origin); //$NON-NLS-1$
        PDPage page = origin.getPageTree().getFirstPage();
        while (page != null) {
            if (pages.contains(page)) {
                final PDPage rem = page;
                page = page.getNextPage();
                dispose(rem);
            } else {
                page = page.getNextPage();
            }
        }

        // the resulting document will be empty
        // At least one page must exist
        if (origin.getPageTree().getCount() == 0) {
            // add an empty page here
            final PDPage newPage = PDPage.META.createNew();
            origin.getPageTree().addNode(newPage);
        }
    }

    /**
     * Copy the destinations and set the appropriate page.
     * 
     * @param action
     *            the action to be set the new destination/page
     */
    protected void setDestination(final PDActionGoTo action, final PDExplicitDestination dest) {

        // For the dictionary form, the destination is stored under the D key. For the array form,
        // the existing array is emptied and refilled in place with the entries of dest's array.
        if (action.cosGetObject() instanceof COSDictionary) {
            action.cosGetDict().put(PDActionGoTo.DK_D, dest.cosGetObject());
        } else if (action.cosGetObject() instanceof COSArray) {
            final COSArray array = action.cosGetArray();
            array.clear();
            for (final Iterator iter = dest.cosGetArray().iterator(); iter.hasNext();) {
                final COSObject obj = (COSObject) iter.next();
                array.add(obj);
            }
        }

    }

    protected boolean updateAction(final PDAction action, final PDPageTree pages) {
        // Only GoTo actions can fail this check. Every other action type counts as valid.
        if (PDActionGoTo.CN_ActionType_GoTo.equals(action.cosGetActionType())) {
            return updateGotoAction((PDActionGoTo) action, pages);
        } else {
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    protected void updateActionSupport(final IAdditionalActionSupport support,
            final PDPageTree pages) {
        final PDAdditionalActions actions = support.getAdditionalActions();
        if (actions == null) {
            return;
        }
        // The results are discarded, so additional actions stay in place even when their GoTo
        // target is gone.
        for (final PDAction a : actions.getActions()) {
            updateAction(a, pages);
        }
    }

    protected void updateAnnotation(final PDAnnotation annotation, final PDPageTree pages) {
        updateActionSupport(annotation, pages);
        final PDAction a = annotation.getAction();
        // An annotation keeps its action only when that action still resolves to a page in the
        // tree.
        if (a != null && !updateAction(a, pages)) {
            annotation.setAction(null);
        }
    }

    protected void updateDoc(final PDDocument document) {
        updateActionSupport(document, document.getPageTree());
        final PDAction openAction = document.getOpenAction();
        // The document's open action is cleared under the same rule as annotation actions.
        if (openAction != null && !updateAction(openAction, document.getPageTree())) {
            document.setOpenAction(null);
        }
        final PDPageTree pages = document.getPageTree();
        for (PDPage page = pages.getFirstPage(); page != null; page = page.getNextPage()) {
            updatePage(page, pages);
        }
    }

    /**
     * Is the destination page of the goToAction still part of the page tree.
     * 
     * @param action
     *            the goto action to check
     * @return The destination could be resolved
     */
    protected boolean updateGotoAction(final PDActionGoTo action, final PDPageTree pages) {
        final PDDocument doc = pages.getDoc();
        // If the action's destination cannot be resolved to an explicit destination in this
        // document, the action is reported as broken.
        final PDExplicitDestination dest = action.getDestination().getResolvedDestination(doc);
        if (dest == null) {
            return false;
        }

        final PDPage p = dest.getPage(doc);
        // A page that cannot be found, or that has no parent, is treated as no longer in the tree.
        return p != null && p.getParent() != null;
    }

    @SuppressWarnings("unchecked")
    protected void updatePage(final PDPage page, final PDPageTree pages) {
        updateActionSupport(page, pages);
        // A page without annotations only gets its additional actions checked.
        if (page.getAnnotations() == null) {
            return;
        }
        for (final PDAnnotation annotation : page.getAnnotations()) {
            updateAnnotation(annotation, pages);
        }
    }
}
