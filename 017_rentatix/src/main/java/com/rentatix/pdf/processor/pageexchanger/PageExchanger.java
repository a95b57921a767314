/*
 * Copies page content from a source document onto selected pages of the processed document. The
 * factory sets the source with setSourceDocument. acquireResources takes a reference on the
 * source, and releaseResources gives it back with the same handle. basicRun reads both page ranges
 * from the arguments and pairs each destination page with a source page, cycling through the
 * source pages. For each pair, exchangeContentStream replaces the target's resources and content
 * stream with deep copies taken from the source.
 */
package com.rentatix.pdf.processor.pageexchanger;

import com.rentatix.document.pdf.PageProcessorTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Exchanges pages from a source document to a destination document.
 * 
 * The document to be modified is provided via the document construction. The sourceDocument to
 * extract from is provided via
 * 
 * @see setSourceDocument
 * 
 *      Setting this property is mandatory.
 * 
 */
public class PageExchanger extends CommonDocumentProcessor {

    private static final ILogger Log = PACKAGE.Log;

    private static final IMessageBundle Msg = PACKAGE.Messages;

    /**
     * This must be set before the processor runs, because basicRun throws a RuntimeException when
     * it is null.
     */
    private IDocument sourceDocument = null;

    /**
     * Holds the value returned by acquire and passes it back to release. It stays null when no
     * source document was set.
     */
    private Object documentReferenceHandle;

    /**
     * Create a {@link PageExchanger} for a document
     * 
     * @param factory
     * @param document
     */
    public PageExchanger(final IFactory factory, final IDocument document) {
        super(factory, document);
    }

    @Override
    protected void acquireResources() throws IOException {
        // The source reference is taken before the superclass acquires its own resources.
        if (getSourceDocument() != null) {
            documentReferenceHandle = getSourceDocument().acquire();
        }
        super.acquireResources();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void basicRun() {
        if (getSourceDocument() == null) {
            throw new RuntimeException("no source document");
        }
        final IProgressMonitor monitor = Reporter.get()
                .reportActivityStart(
                        Msg.getMessage("PageExchanger.ExchangePages"), //$NON-NLS-1$
                        0);
        try {
            final PDDocument doc = (PDDocument) getDocument().getImpl();
            final PDDocument sourceDoc = (PDDocument) getSourceDocument().getImpl();

            // The destination range is read from the "document" argument and the source range from
            // "sourceDocument", each against its own PDDocument. So the list entries are page
            // objects of that document.
            final List<PDPage> pages = PageProcessorTools.getPageRange(getArgs(), "document", doc); //$NON-NLS-1$
            final List<PDPage> sourcePages = PageProcessorTools.getPageRange(getArgs(),
                    "sourceDocument", sourceDoc); //$NON-NLS-1$

            // The source range is checked first. Either range being empty reports an error,
            // cancels and returns before any page is touched. The finally block still ends the
            // monitor.
            if (sourcePages.isEmpty()) {
                Reporter.get().reportMessage("PageExchanger.Error", //$NON-NLS-1$
                        Msg.getString("PageExchanger.ErrorNoSourcePages"), 0); //$NON-NLS-1$
                cancel();
                return;
            }
            if (pages.isEmpty()) {
                Reporter.get().reportMessage("PageExchanger.Error", //$NON-NLS-1$
                        Msg.getString("PageExchanger.ErrorNoDestinationPages"), 0); //$NON-NLS-1$
                cancel();
                return;
            }

            // Source pages wrap around when they run out. For example, with 5 destination pages
            // and 2 source pages, the targets receive source pages 1, 2, 1, 2, 1. Source pages
            // beyond the number of destination pages are never used.
            final Iterator iterator = pages.iterator();
            Iterator sourceIterator = sourcePages.iterator();
            while (iterator.hasNext()) {
                final PDPage targetPage = (PDPage) iterator.next();
                if (!sourceIterator.hasNext()) {
                    sourceIterator = sourcePages.iterator();
                }

                final PDPage sourcePage = (PDPage) sourceIterator.next();
                exchangeContentStream(sourcePage, targetPage);
            }
            // A single change notification covering all slots is fired after every page has been
            // replaced, not once per page.
            doc.cosGetDoc().triggerChanged(COSDocument.SLOT_ALL, null, null);

            Reporter.get().reportStatus(Msg.getString("PageExchanger.SuccessMessage"), 0); //$NON-NLS-1$
            ok();
        } catch (final Exception e) {
            Msg.getString("PageExchanger.Error"); //$NON-NLS-1$
            final String error = Msg.getString("PageExchanger.ErrorExchangingPages"); //$NON-NLS-1$
            throw new ComponentTargetException(error, e);
        } finally {
            monitor.end();
        }
    }

    /**
     * The target gets deep copies rather than the source's own COS objects, so the two documents
     * share no resources or content objects. If the source has no resources, the target gets a
     * newly created resources object. If the source has no content stream, the target's content
     * stream is cleared.
     */
    private void exchangeContentStream(PDPage sourcePage, PDPage targetPage) {
        PDResources resources = null;
        if (sourcePage.getResources() == null) {
            resources = PDResources.META.createNew();
        } else {
            resources = PDResources.META.createFromCos(sourcePage.getResources().cosGetObject()
                    .copyDeep());
        }
        targetPage.setResources(resources);
        final CSContent content = sourcePage.getContentStream();
        if (content != null) {
            targetPage.setContentStream(CSContent.createFromCos(content.createStream()
                    .copyDeep()));
        } else {
            targetPage.setContentStream(null);
        }
    }

    public IDocument getSourceDocument() {
        return sourceDocument;
    }

    @Override
    protected void releaseResources() {
        // The reference is released only when a source was set, matching the condition in
        // acquireResources.
        if (getSourceDocument() != null) {
            getSourceDocument().release(documentReferenceHandle);
        }
        super.releaseResources();
    }

    public void setSourceDocument(IDocument sourceDocument) {
        this.sourceDocument = sourceDocument;
    }

}
