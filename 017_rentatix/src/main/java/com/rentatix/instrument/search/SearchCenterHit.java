/*
 * A leaf of the results tree for one text hit, counting as exactly one hit. Opening it lazily
 * creates a document viewer, either from the still-loaded document or from its saved locator
 * string. It registers itself as a page renderer that draws a red box over the hit, then selects
 * the hit's page, scrolls to it and sets itself as the viewer's selection. An attribute listener
 * closes the hit when the viewer's page or selection changes, which removes the highlight. A stop
 * listener disposes the viewer, so a later open creates a new one.
 */
package com.rentatix.instrument.search;

import com.rentatix.application.document.processor.DocumentViewerFactory;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.ui.SingleObjectSelection;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.content.text.CSTextSearchHit;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.IPageRenderingExceptionHandler;
import de.obvara.pdf.rendering.page.IPageRenderingSupport;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.geometry.GeometryTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.IScrollSupport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A SearchCenterHit refers to a single hit in a document.
 * 
 */
public class SearchCenterHit extends SearchResultNode implements IPageRenderer {

    private static final IMessageBundle Msg = PACKAGE.Messages;
    
    /**
     * Saved so that a locator can be rebuilt from it in createViewer once the weak reference no
     * longer yields the document.
     */
    private final String locatorString;
	
    /**
     * This weak reference does not keep the PDDocument reachable; createViewer falls back to
     * locatorString when get returns null.
     */
    private Reference<PDDocument> docRef;

    /**
     * The index is zero-based; getLabel adds one for display.
     */
    private final int pageIndex;
	
    private final CSTextSearchHit hit;
	
    private INotificationListener listenAttributeChange = new INotificationListener() {

		@Override
        public void handleEvent(Event event) {
			AttributeChangedEvent changeEvent = (AttributeChangedEvent) event;
			onAttributeChange((IViewer)changeEvent.getSource(), changeEvent.getAttribute());
		}
	};

    private INotificationListener listenViewerStop = new INotificationListener() {

		@Override
        public void handleEvent(Event event) {
			onViewerStop((IViewer)event.getSource());
		}
	};

    private final SearchCenter searchCenter;

    private IViewer currentViewer;

	/**
	 * This flag is true from a successful open until closeViewer. While it is true, open returns
	 * true without touching the viewer again.
	 */
	private boolean open = false;
	
	public SearchCenterHit(SearchCenter searchCenter, PDDocument doc, PDPage page, CSTextSearchHit hit) {
		super();
		this.searchCenter = searchCenter;
		this.docRef = new WeakReference<>(doc);
            this.locatorString = doc.getLocator().getFullName();
		this.pageIndex = page.getNodeIndex();
		this.hit = hit;
	}

    protected IViewer basicGetViewer() {
		return currentViewer;
	}

    protected void closeViewer(IViewer viewer) {
		open = false;
		if (viewer != null) {
            if (viewer instanceof IPageRenderingSupport) {
                ((IPageRenderingSupport) viewer).removePageRenderer(this);
			}
			viewer.removeNotificationListener(AttributeChangedEvent.ID, listenAttributeChange);
		}
    }

    /**
     * The document's own locator is used while it is still reachable. The viewer is built by
     * DocumentViewerFactory with the document passed in the "document" argument. The local
     * document reference is released once the viewer exists. Any exception, or a document that
     * cannot be created, yields null, and open then reports failure.
     */
    protected IViewer createViewer() {
		try {
            PDDocument doc = docRef.get();
            ILocator locator = doc == null ? DocumentLocatorFactory.get()
                    .createLocator(getLocatorString()) : doc.getLocator();
            IDocument document = DocumentTools.createFromLocator(locator,
                    Args.create());
            if (document == null) {
                return null;
			}
			try {
                Args args = Args.create();
				args.put("document", document); //$NON-NLS-1$
                IViewer viewer = (IViewer) FunctorTools.perform(
                        DocumentViewerFactory.ID, args);
                // The stop listener stays registered across open and close, and only disposeViewer
                // removes it.
                viewer.addNotificationListener(StoppedEvent.ID,
                        listenViewerStop);
				return viewer;
			} finally {
                document.release(null);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unlike closeViewer, this also drops the stop listener and clears currentViewer, so the next
	 * getViewer call creates a fresh viewer.
	 */
	protected void disposeViewer(IViewer viewer) {
        closeViewer(viewer);
		viewer.removeNotificationListener(StoppedEvent.ID, listenViewerStop);
		currentViewer = null;
	}

    public List getErrors() {
		return Collections.EMPTY_LIST;
	}

    public IPageRenderingExceptionHandler getExceptionHandler() {
		return null;
	}

	/**
	 * @return Returns the hit.
	 */
	public CSTextSearchHit getHit() {
		return hit;
	}

	@Override
    public int getHitCount() {
		// Returning one makes the recursive sum in SearchResultNode count hits, since hits are the
		// leaves.
		return 1;
	}

	@Override
    public String getIconName() {
		return "icons/searchresult"; //$NON-NLS-1$
	}

	@Override
    public String getLabel() {
        // The page shown is the index plus one; for example, index 0 is labelled as page 1.
        return Msg.getString("SearchCenterHit.Label", //$NON-NLS-1$
				String.valueOf(getPageIndex() + 1), hit.getLabel());
	}

	/**
	 * @return Returns the locatorString.
	 */
    public String getLocatorString() {
        return locatorString;
	}

	/**
	 * @return Returns the pageIndex.
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * @return Returns the searchCenter.
	 */
	public SearchCenter getSearchCenter() {
		return searchCenter;
	}

    /**
     * A null result is not cached, so each later call tries to create the viewer again.
     */
    protected IViewer getViewer() {
		if (currentViewer == null) {
			currentViewer = createViewer();
		}
		return currentViewer;
	}

    public List getWarnings() {
		return Collections.EMPTY_LIST;
	}

    protected void onAttributeChange(IViewer viewer, Object attribute) {
        // Once this hit no longer holds a viewer, any event just detaches it from the viewer that
        // sent it.
        if (basicGetViewer() == null) {
            closeViewer(viewer);
			return;
        }

        // A change of selection or page means the user has moved away from the hit, so the
        // highlight is removed; other attributes leave it in place.
        if ("selection".equals(attribute)) { //$NON-NLS-1$
            closeViewer(viewer);
		}
		if ("page".equals(attribute)) { //$NON-NLS-1$
            closeViewer(viewer);
		}
	}

    protected void onViewerStop(IViewer viewer) {
        disposeViewer(viewer);
	}

	/**
	 * Open the viewer and select the hit.
	 * 
	 * @return Whether the hit could be opened.
	 */
    public boolean open() {
		// The renderer is added before the page is selected and scrolled to, so the highlight is
		// drawn on the resulting view. The page and selection are changed before the attribute
		// listener is registered; later changes of either close the hit.
		if (open) {
            return true;
        }
		IViewer viewer = getViewer();
        if (viewer == null) {
			return false;
		}
		open = true;
        if (viewer instanceof IPageRenderingSupport) {
            ((IPageRenderingSupport) viewer).addPageRenderer(this);
        }
        if (viewer instanceof IActivateDeactivate) {
            ((IActivateDeactivate) viewer).activate();
        }
        if (viewer instanceof IPagedViewer) {
            ((IPagedViewer) viewer).selectPage(getPageIndex());
        }
        if (viewer instanceof IScrollSupport) {
            ((IScrollSupport) viewer).scrollVisibleRectTo(hit.getRect());
        }

        SingleObjectSelection selection = new SingleObjectSelection(this);
        if (viewer instanceof ISelectionSupport) {
            ((ISelectionSupport) viewer).setSelection(selection);
        }

        viewer.addNotificationListener(AttributeChangedEvent.ID,
                listenAttributeChange);

        // A redraw makes the newly added highlight visible.
        if (((IViewPart) viewer).getComponent() != null) {
            ((IViewPart) viewer).getComponent().redraw();
        }
        return true;
	}

	/**
	 * Render the hit.
	 * 
	 * @see de.obvara.pdf.rendering.page.IPageRenderer#renderPage(de.obvara.pdf.pd.PDPage,
	 *      java.util.Map, de.obvara.cwt.environment.IGraphicsContext)
	 */
    public void renderPage(PDPage page, Map<String, String> params,
            IGraphicsContext ctx) {
        // The hit rectangle is in device space, as set up in searchPage, and mapping it back
        // through the page transform gives page coordinates. It is cloned first so the hit's
        // stored rectangle is not changed. The box is filled with red at alpha 30 of 255, then
        // outlined in solid red, one unit wide.
        AffineTransform transform = new AffineTransform();
        PDFGeometryTools.adjustTransform(transform, page);
		Rectangle2D r = (Rectangle2D) hit.getRect().clone();
		GeometryTools.inverseTransformRect(transform, r);
		ctx.setBackgroundColor(new Color(200, 0, 0, 30));
        ctx.fill(r);

		ctx.setForegroundColor(Color.RED);
		ctx.setStroke(new BasicStroke(1));
        ctx.draw(r);
	}

    /**
     * A handler passed here is not stored; getExceptionHandler always returns null.
     */
    public void setExceptionHandler(
            IPageRenderingExceptionHandler pageRenderingExceptionHandler) {
        // ignore
	}

}
