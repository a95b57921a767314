package com.rentatix.application.pdf.annotation.kernel;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.application.processor.interactive.PagedDocumentViewPartProcessor;
import com.rentatix.application.tool.CommonTool;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.ui.ListSelection;
import com.rentatix.claptz.common.ui.SelectionTools;
import com.rentatix.claptz.common.ui.SingleObjectSelection;
import com.rentatix.instrument.selection.IDecomposer;
import com.rentatix.instrument.selection.SelectionToolSession;
import com.rentatix.instrument.selection.TopmostFirstDecomposer;

import de.obvara.pdf.app.design.AnnotationDesignerRegistry;
import de.obvara.pdf.app.design.IAnnotationDesigner;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.IPageRenderingSupport;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.Toolkit;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Control;

/**
 * A {@link SelectionToolSession} variant specialized for Annotations
 * 
 */
public abstract class AnnotationToolSession extends SelectionToolSession {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private PDAnnotation armedAnnotation;

	private AnnotationTools.IAnnotationFilter annotationFilter;
	private IPageRenderer annotationRenderer;

	/**
	 * A selection filter that matches when all elements in the selection are
	 * {@link PDAnnotation}s and support for handling those elements is
	 * available
	 * 
	 */
	protected final SelectionTools.ISelectionCheck DESIGNABLE_CHECK = new SelectionTools.ISelectionCheck() {
		// Locked annotations, and those whose subtype has no designer, are not designable.
		public boolean accept(Object element) {
			return element instanceof PDAnnotation
					&& isDesignable((PDAnnotation) element);
		}
	};

	/**
	 * Follows the viewer's "page" attribute so that page selection and the armed annotation stay
	 * consistent when the page changes.
	 */
	private final INotificationListener listenerPageChange = new AttributeChangeListener(
			"page") {
		@Override
		public void handleAttributeChange(AttributeChangedEvent event) {
			PDPage oldPage = (PDPage) event.getOldValue();
			PDPage newPage = (PDPage) event.getNewValue();
			AnnotationToolSession.this.onPageChanged(oldPage, newPage);
		}
	};

	public AnnotationToolSession(CommonTool tool, IViewer viewer) {
		super(tool, viewer);
		// Without a component there is no control to attach shortcuts to, so this setup is
		// skipped.
		if (((IViewPart) getViewer()).getComponent() == null) {
			return;
		}
		// register contributions and local short cuts
		WidgetContributionTools.customizeShortcuts(
				(Control) ((IViewPart) getViewer())
						.getComponent().getImpl(), getViewer(), null);
	}

	/**
	 * Redefinition to handle popup menu support
	 * 
	 * @param where
	 * @param event
	 */
	@Override
	protected void basicMousePressed(Object where, EdgetEvent event) {
		super.basicMousePressed(where, event);
		// Popup presses are consumed after default handling so that opening a context menu does
		// not also change the selection.
		if (event.isPopupEvent()) {
			// mark this event to avoid other actions (selection changed)
			event.consume();
		}
	}

	/**
	 * The strategy to filter relevant annotations for the actual tool and flow
	 * instance
	 * 
	 * @return {@link AnnotationTools.IAnnotationFilter}
	 */
	protected AnnotationTools.IAnnotationFilter createAnnotationFilter() {
		return AnnotationTools.ANNOTATION_FILTER_DEFAULT;
	}

	/**
	 * The renderer is added to the viewer in start and removed in stop. It is created once and
	 * cached, so the same instance is removed.
	 */
	protected IPageRenderer createAnnotationRenderer() {
		return new FieldContentRenderer();
	}

	/**
	 * The {@link IDecomposer} implementation for this tool session that will
	 * decide which elements will be active on a given coordinate
	 * 
	 * @return The decomposer
	 */
	@Override
	protected IDecomposer createDecomposer() {
		return new TopmostFirstDecomposer() {
			@Override
			public Rectangle2D getBounds(Object element) {
				return AnnotationToolSession.this.getBounds(element);
			}

			@Override
			protected Object[] getElementsAt(double x, double y) {
				return AnnotationToolSession.this.getElementsAt(x, y);
			}

			@Override
			public List getElementsWithin(Shape rect) {
				return AnnotationToolSession.this.getElementsWithin(rect);
			}
		};
	}

	/**
	 * Return the annotation hit or <code>null</code>
	 * 
	 * @param aevent
	 * @return The annotation or <code>null</code>
	 */
	protected PDAnnotation determineAnnotation(EdgetEvent aevent) {
		return getAnnotationAt(getCurrentPage(), aevent.x, aevent.y);
	}

	protected void doDisarm() {
		armedAnnotation = null;
	}

	protected PDAnnotation getAnnotationAt(PDPage page, double x, double y) {
		return AnnotationTools.getAnnotationAt(page, x, y,
				getAnnotationFilter(), null, true);
	}

	/**
	 * A filter to address relevant annotation elements for this session.
	 * <p/>
	 * The filter will be created once in an instance variable.
	 * 
	 * @return The {@link AnnotationTools.IAnnotationFilter} for this flow
	 */
	protected AnnotationTools.IAnnotationFilter getAnnotationFilter() {
		// Created lazily once. Subclasses change it by overriding createAnnotationFilter, not by
		// replacing it later.
		if (annotationFilter == null) {
			annotationFilter = createAnnotationFilter();
		}
		return annotationFilter;
	}

	protected IPageRenderer getAnnotationRenderer() {
		if (annotationRenderer == null) {
			annotationRenderer = createAnnotationRenderer();
		}
		return annotationRenderer;
	}

	/**
	 * Return the annotation "armed" for editing
	 * 
	 * @return The armed annotation or <code>null</code>
	 */
	protected PDAnnotation getArmedAnnotation() {
		return armedAnnotation;
	}

	protected Rectangle2D getBounds(Object element) {
		if (element instanceof PDAnnotation) {
			PDAnnotation annotation = (PDAnnotation) element;
			return annotation.getRectangle().toNormalizedRectangle();
		}
		return null;
	}

	protected PDPage getCurrentPage() {
		return (PDPage) ((PagedDocumentViewPartProcessor) getViewer())
				.getCurrentPage().getImpl();
	}

	/**
	 * Returns the elements at position <code>x</code>, <code>y</code>.
	 * <p>
	 * The global element (the document) comes first, the element actually hit
	 * comes last.
	 * 
	 * @param x
	 * @param y
	 * 
	 * @return array of PDObjects
	 * 
	 */
	protected Object[] getElementsAt(double x, double y) {
		// Order matters to the decomposer: the document first, then the page if hit, then the
		// annotation last as the most specific element.
		List placeable = new ArrayList();
		IViewer viewer = getViewer();
		placeable.add(viewer.getDocument());
		PDPage page = getCurrentPage();
		// add the page if hit
		if (page.getMediaBox().contains(x, y)) {
			placeable.add(page);
		}
		// search rectangles
		PDAnnotation annotation = getAnnotationAt(page, x, y);
		if (annotation != null) {
			placeable.add(annotation);
		}
		return placeable.toArray();
	}

	protected List getElementsWithin(Shape rect) {
		List placeable = new ArrayList();
		PDPage page = getCurrentPage();
		// Only designable annotations are collected. Locked annotations, or those without a
		// designer, are never picked up by area selection.
		if (page.getAnnotations() != null) {
			for (Iterator it = page.getAnnotations().iterator(); it.hasNext();) {
				PDAnnotation annotation = (PDAnnotation) it.next();
				if (rect.intersects(annotation.getRectangle()
						.toNormalizedRectangle())) {
					if (isDesignable(annotation)) {
						placeable.add(annotation);
					}
				}
			}
		}
		return placeable;
	}

	protected boolean isDesignable(ISelection selection) {
		return SelectionTools.check(selection, DESIGNABLE_CHECK);
	}

	protected boolean isDesignable(PDAnnotation annotation) {
		if (annotation.getFlags().isLocked()) {
			return false;
		}
		return lookupAnnotationDesigner(annotation) != null;
	}

	protected IAnnotationDesigner lookupAnnotationDesigner(
			PDAnnotation annotation) {
		return AnnotationDesignerRegistry.get().lookupAnnotationDesigner(
				annotation.cosGetSubtype());
	}

	protected IAnnotationHandler lookupAnnotationHandler(PDAnnotation annotation) {
		return AnnotationHandlerRegistry.get().lookupAnnotationHandler(
				annotation.cosGetSubtype());
	}

	/**
	 * Redefinition that merges only if both selections are designable,
	 * otherwise the new selection replaces the old one
	 * 
	 * @param oldSelection
	 * @param newSelection
	 * @return The resulting selection
	 */
	@Override
	protected ISelection mergeSelections(List oldSelection, List newSelection) {
		ListSelection oldSel = new ListSelection(oldSelection);
		ListSelection newSel = new ListSelection(newSelection);
		// A mix of designable and other elements, such as a page and an annotation, is never
		// built. Any non-designable side makes the new selection replace the old one.
		if (isDesignable(oldSel) && isDesignable(newSel)) {
			return super.mergeSelections(oldSelection, newSelection);
		} else {
			return new ListSelection(newSelection);
		}

	}

	protected void onPageChanged(PDPage oldPage, PDPage newPage) {
		if ((getViewer() instanceof ISelectionSupport)
				&& (newPage != null)) {
			ISelection selection = ((ISelectionSupport) getViewer())
					.getSelection();
			if (selection != null && !selection.isEmpty()) {
				// A selected page follows the viewer to its new page. Annotation selections are
				// kept unchanged.
				if (selection.getFirstElement() instanceof PDPage) {
					((ISelectionSupport) getViewer())
							.setSelection(new SingleObjectSelection(newPage));
				}
			}
		}
		// Any armed annotation belonged to the previous page, so it is cleared on every page
		// change.
		doDisarm();
	}

	@Override
	protected void onSelectionChanged(ISelection oldSelection,
			ISelection newSelection) {
		super.onSelectionChanged(oldSelection, newSelection);
		updateProperties(newSelection);
	}

	protected void setArmedAnnotation(PDAnnotation armedAnnotation) {
		this.armedAnnotation = armedAnnotation;
	}

	/**
	 * This method will show the properties of <code>requestor</code> in the
	 * "properties" tray if <code>update</code> is <code>true</code> or refresh
	 * them if <code>update</code> is <code>false</code>.
	 * 
	 * If the properties were shown or the refresh reported a change and
	 * <code>requestor</code> is not <code>null</code>, a "synchpoint"
	 * identified by <code>synchpointLabel</code> is created.
	 * 
	 * @param window
	 * @param requestor
	 * @param group
	 * @param synchpointLabel
	 * @param update
	 */
	protected void showProperties(IApplicationWindow window, Object requestor,
			String group, String synchpointLabel, boolean update) {
		boolean doNotify = false;
		if (update) {
			PropertiesTools.showProperties(window.getComponent(),
					requestor, group, false);
			doNotify = true;
		} else {
			doNotify = PropertiesTools.updateProperties(requestor, group);
		}
		// A null requestor never creates an undo step, even when properties were shown.
		if (doNotify && requestor != null) {
			DocumentSession.get(
					((PDDocument) getViewer().getDocument().getImpl())
							.cosGetDoc()).synchpoint(getViewer(),
					synchpointLabel);
		}
	}

	@Override
	public void start() {
		super.start();
		if (getAnnotationRenderer() != null) {
			((IPageRenderingSupport) getViewer())
					.addPageRenderer(getAnnotationRenderer());
		}
		// The redraw runs through the UI toolkit so the new page renderer appears at once. Its
		// component is checked again because the view may have none.
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				if (((IViewPart) getViewer()).getComponent() != null) {
					((IViewPart) getViewer()).getComponent()
							.redraw();
				}
			}
		});
		getViewer().addNotificationListener(AttributeChangedEvent.ID,
				listenerPageChange);
	}

	@Override
	public void stop() {
		if (getAnnotationRenderer() != null) {
			((IPageRenderingSupport) getViewer())
					.removePageRenderer(getAnnotationRenderer());
		}
		getViewer().removeNotificationListener(AttributeChangedEvent.ID,
				listenerPageChange);
		// The renderer and page listener are removed before the superclass stops. This is the
		// reverse of the order in start.
		super.stop();
	}

	/**
	 * Subclasses must take care of handling updated properties (i.e. bounds,
	 * colors etc.).
	 * 
	 * @param selection
	 */
	protected void updateProperties(ISelection selection) {
	}

}
