/*
 * Range context over the pages of a document's viewer. The minimum is always 0; current and
 * maximum come from a paged viewer's current page index and page count, and both are 0 when no
 * paged viewer is found. Each call looks up the viewer again, and that lookup may activate a
 * viewer as a side effect.
 */
package com.rentatix.pdf.processor.common;

import com.rentatix.application.processor.ViewerTools;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.range.IRangeContext;
import de.obvara.viewer.model.IPagedViewer;

public class ViewerRangeContext implements IRangeContext {
	private IDocument document;

	public ViewerRangeContext(IDocument document) {
		this.document = document;
	}

	/**
	 * Hook for subclasses to restrict which viewers are considered; by default every viewer is
	 * accepted.
	 */
	protected boolean acceptViewer(IViewer viewer) {
		return true;
	}

	public int getCurrent() {
		IViewer viewer = getViewer();
		if (viewer instanceof IPagedViewer) {
			return ((IPagedViewer) viewer).getCurrentPage().getIndex();
		}
		return 0;
	}

	public IDocument getDocument() {
		return document;
	}

	public int getMax() {
		IViewer viewer = getViewer();
		if (viewer instanceof IPagedViewer) {
			// This is the page count, not the last index: a five-page document gives 5.
			return ((IPagedViewer) viewer).getPageCount();
		}
		return 0;
	}

	public int getMin() {
		return 0;
	}

	/**
	 * Prefers the active viewer; otherwise activates and returns the last
	 * accepted viewer of the document.
	 */
	protected IViewer getViewer() {
		IApplicationSubject active = ApplicationTools.getApplicationSubject();
		IViewer viewers[] = ViewerTools.getViewers(getDocument());
		IViewer found = null;
		// The loop returns at once on the active viewer; otherwise each later accepted viewer
		// overwrites found, so the last one wins.
		for (int i = 0; i < viewers.length; i++) {
			if (!acceptViewer(viewers[i])) {
				continue;
			}
			if (viewers[i] == active) {
				return viewers[i];
			}
			found = viewers[i];
		}
		// If no viewer was accepted, found is null, the instanceof test is false and null is
		// returned, so getCurrent and getMax return 0.
		if (found instanceof IActivateDeactivate) {
			((IActivateDeactivate) found).activate();
		}
		return found;
	}

}
