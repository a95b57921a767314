/*
 * Connects PDF document and page actions to the life cycle of document processors. Opening marks
 * the processor, processes the document modules once per PDDocument, registers a shared page
 * listener on paged viewers and fires the open trigger. Closing reverses the marker and listener
 * and fires the close trigger. Page events fire the page's triggers and each annotation's
 * triggers, and consume the event when any annotation action ran. A per-window Boolean attribute
 * can switch triggering off; if it is absent, triggering is on.
 */
package com.rentatix.pdf.processor.common;

import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.pdf.app.action.ActionTools;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.viewer.model.IPageListener;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.PageEvent;
import de.obvara.viewer.model.PageListenerAdapter;

import java.util.List;

public class DocumentActionProcessor {
	/**
	 * Used as the attribute key in two places: on a processor it marks open as handled, and on a
	 * PDDocument it marks the modules as processed.
	 */
	private static final Object ATTR_INITIALIZED = new Object();

	/**
	 * Key of the per-window Boolean that isTriggerActions reads and setTriggerActions writes.
	 */
	private static final Object ATTR_TRIGGER_ACTIONS = new Object();

	/**
	 * One instance is shared by all viewers, so removePageListener in handleDocumentClose removes
	 * the same object that handleDocumentOpen added.
	 */
	private static IPageListener listenerPageState;

	static {
		listenerPageState = new PageListenerAdapter() {
			@SuppressWarnings("unused")
			public void pageClose(PageEvent e) {
				DocumentActionProcessor.handlePageClose(e);
			}

			@SuppressWarnings("unused")
			public void pageInvisible(PageEvent e) {
				DocumentActionProcessor.handlePageInvisible(e);
			}

			@SuppressWarnings("unused")
			public void pageOpen(PageEvent e) {
				DocumentActionProcessor.handlePageOpen(e);
			}

			@SuppressWarnings("unused")
			public void pageVisible(PageEvent e) {
				DocumentActionProcessor.handlePageVisible(e);
			}
		};
	}

	@SuppressWarnings("null")
	public static void handleDocumentClose(IDocumentProcessor _processor) {
		if (!_processor.isStarted()) {
			return;
		}
		// Close acts only on processors that open has marked; removing the marker first makes a
		// repeated close return early, so the close trigger fires at most once per open.
		if (_processor.getAttribute(ATTR_INITIALIZED) == null) {
			return;
		}
		_processor.removeAttribute(ATTR_INITIALIZED);
		if (_processor instanceof IPagedViewer) {
			((IPagedViewer) _processor).removePageListener(listenerPageState);
		}
		// The window's setting is read again at close time, so it can differ from the setting at
		// open.
		if (isTriggerActions(_processor)) {
			ActionTools.documentTriggerClose((PDDocument) _processor
					.getDocument().getImpl());
		}
	}

	/**
	 * Processes the document modules once per PDDocument, regardless of how
	 * many processors share it.
	 */
	public synchronized static void handleDocumentLoad(
			IDocumentProcessor _processor) {
		// Synchronized so that two processors sharing one PDDocument cannot both pass the check
		// and process the modules twice; the marker is stored on the document, not the processor.
		if (!_processor.isStarted()) {
			return;
		}
		PDDocument doc = (PDDocument) _processor.getDocument().getImpl();
		if (doc.getAttribute(ATTR_INITIALIZED) != null) {
			return;
		}
		doc.setAttribute(ATTR_INITIALIZED, new Object());
		ActionTools.documentProcessModules(doc);
	}

	@SuppressWarnings("null")
	public static void handleDocumentOpen(IDocumentProcessor _processor) {
		if (!_processor.isStarted()) {
			return;
		}
		// The marker makes a repeated open a no-op for this processor, while other processors on
		// the same document still register their listeners.
		if (_processor.getAttribute(ATTR_INITIALIZED) != null) {
			return;
		}
		_processor.setAttribute(ATTR_INITIALIZED, new Object());
		// Modules are processed before the listener is added and before the open trigger fires.
		handleDocumentLoad(_processor);
		PDDocument doc = (PDDocument) _processor.getDocument().getImpl();
		if (_processor instanceof IPagedViewer) {
			((IPagedViewer) _processor).addPageListener(listenerPageState);
		}
		if (isTriggerActions(_processor)) {
			ActionTools.documentTriggerOpen(doc);
		}
	}

	@SuppressWarnings("null")
	protected static void handlePageClose(PageEvent event) {
		// event.getViewer() is passed as the processor; a null viewer counts as triggering
		// enabled.
		if (!isTriggerActions(event.getViewer())) {
			return;
		}
		PDPage page = (PDPage) event.getViewerPage().getImpl();
		if (page == null) {
			return;
		}
		// The page's own close action runs before any annotation's actions.
		ActionTools.pageTriggerClose(page);

		List<?> annotations = page.getAnnotations();
		if (annotations == null) {
			return;
		}
		// Every annotation is triggered even after one has consumed the event, so consume may be
		// called several times.
		for (int i = 0, c = annotations.size(); i < c; i++) {
			PDAnnotation annotation = (PDAnnotation) annotations.get(i);
			TriggerEvent triggerEvent = ActionTools
					.annotationTriggerPageClose(annotation);
			if ((triggerEvent != null) && (triggerEvent.isExecuted())) {
				event.consume();
			}
		}
	}

	@SuppressWarnings("null")
	protected static void handlePageInvisible(PageEvent event) {
		if (!isTriggerActions(event.getViewer())) {
			return;
		}
		// Unlike close and open, there is no page-level trigger here, only annotation triggers.
		PDPage page = (PDPage) event.getViewerPage().getImpl();
		if (page == null) {
			return;
		}

		List<?> annotations = page.getAnnotations();
		if (annotations == null) {
			return;
		}
		for (int i = 0, c = annotations.size(); i < c; i++) {
			PDAnnotation annotation = (PDAnnotation) annotations.get(i);
			TriggerEvent triggerEvent = ActionTools
					.annotationTriggerPageInvisible(annotation);
			if ((triggerEvent != null) && (triggerEvent.isExecuted())) {
				event.consume();
			}
		}
	}

	@SuppressWarnings("null")
	protected static void handlePageOpen(PageEvent event) {
		if (!isTriggerActions(event.getViewer())) {
			return;
		}
		PDPage page = (PDPage) event.getViewerPage().getImpl();
		if (page == null) {
			return;
		}
		ActionTools.pageTriggerOpen(page);

		List<?> annotations = page.getAnnotations();
		if (annotations == null) {
			return;
		}
		for (int i = 0, c = annotations.size(); i < c; i++) {
			PDAnnotation annotation = (PDAnnotation) annotations.get(i);
			TriggerEvent triggerEvent = ActionTools
					.annotationTriggerPageOpen(annotation);
			if ((triggerEvent != null) && (triggerEvent.isExecuted())) {
				event.consume();
			}
		}
	}

	@SuppressWarnings("null")
	protected static void handlePageVisible(PageEvent event) {
		if (!isTriggerActions(event.getViewer())) {
			return;
		}
		PDPage page = (PDPage) event.getViewerPage().getImpl();
		// As in handlePageInvisible, only annotation triggers fire, with no page-level trigger.
		if (page == null) {
			return;
		}

		List<?> annotations = page.getAnnotations();
		if (annotations == null) {
			return;
		}
		for (int i = 0, c = annotations.size(); i < c; i++) {
			PDAnnotation annotation = (PDAnnotation) annotations.get(i);
			TriggerEvent triggerEvent = ActionTools
					.annotationTriggerPageVisible(annotation);
			if ((triggerEvent != null) && (triggerEvent.isExecuted())) {
				event.consume();
			}
		}
	}

	public static boolean isTriggerActions(IApplicationWindow _window) {
		Boolean result = (Boolean) _window.getAttribute(ATTR_TRIGGER_ACTIONS);
		// A window on which setTriggerActions was never called triggers actions.
		if (result == null) {
			return true;
		}
		return result.booleanValue();
	}

	/**
	 * Actions are disabled only when the processor is an IViewPart whose window holds false; a
	 * null processor, a processor that is not a view part, or a missing window all give true.
	 */
	protected static boolean isTriggerActions(IDocumentProcessor _processor) {
		if (_processor == null) {
			return true;
		}
		if (_processor instanceof IViewPart) {
			IViewPart vp = (IViewPart) _processor;
			IApplicationWindow window = vp.getApplicationWindow();
			if (window == null) {
				return true;
			}
			return isTriggerActions(window);
		}
		return true;
	}

	@SuppressWarnings("boxing")
	public static void setTriggerActions(IApplicationWindow _window,
			boolean _set) {
		// For example, setTriggerActions(w, false) makes isTriggerActions(w) return false until it
		// is set back to true.
		_window.setAttribute(ATTR_TRIGGER_ACTIONS, new Boolean(_set));
	}
}
