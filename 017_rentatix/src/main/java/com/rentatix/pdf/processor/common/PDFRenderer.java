/*
 * Base class for PDF renderers. On start it runs document load handling and appearance processing.
 * It keeps a copy-on-write list of page renderers and collects page-rendering warnings and errors,
 * reporting each as a status message. It also holds a lazily created rendering options map.
 */
package com.rentatix.pdf.processor.common;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.appearance.common.AppearanceTools;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.IPageRenderingExceptionHandler;
import de.obvara.pdf.rendering.page.IPageRenderingSupport;
import de.obvara.pdf.rendering.page.PageRenderingError;
import de.obvara.pdf.rendering.page.PageRenderingException;
import de.obvara.pdf.rendering.page.PageRenderingWarning;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.reporter.Reporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PDFRenderer extends PDFProcessor implements
		IPageRenderingSupport, IPageRenderingExceptionHandler {
	/**
	 * Starts as the shared immutable empty list and is replaced by an ArrayList on the first
	 * error; until then getErrors returns that shared list.
	 */
	private List errors = Collections.EMPTY_LIST;

	private List pageRenderers;

	private Map renderingOptions;

	private List warnings = Collections.EMPTY_LIST;

	public PDFRenderer(IFactory factory, IDocument document) {
		super(factory, document);
		pageRenderers = new ArrayList();
	}

	@SuppressWarnings("unchecked")
	public synchronized void addPageRenderer(IPageRenderer pageRenderer) {
		// Copy-on-write: a list previously returned by getPageRenderers is never modified, so
		// callers can iterate it while renderers are added or removed.
		List old = new ArrayList(pageRenderers);
		old.add(pageRenderer);
		pageRenderers = old;
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		// Module processing for the document happens before appearance processing.
		DocumentActionProcessor.handleDocumentLoad(this);
		AppearanceTools.process(getPDDoc());
	}

	@Override
	protected synchronized void basicStop() throws Exception {
		// Replacing the list drops every registered renderer; lists handed out earlier keep their
		// old contents.
		pageRenderers = new ArrayList();
		super.basicStop();
	}

	/**
	 * Both lists keep their current instances, so later additions go into the same lists.
	 */
	protected void clearExceptions() {
		warnings.clear();
		errors.clear();
	}

	protected Map createRenderingOptions() {
		return new HashMap();
	}

	public void error(PageRenderingError error) throws PageRenderingException {
		// The identity comparison with the shared empty list detects the first error, so the
		// ArrayList is created only when needed.
		if (errors == Collections.EMPTY_LIST) {
			errors = new ArrayList();
		}
		errors.add(error);
		Reporter.get().reportStatus(error.getLocalizedMessage(), 0);
	}

	public List getErrors() {
		return errors;
	}

	public List getPageRenderers() {
		return pageRenderers;
	}

	protected Map getRenderingOptions() {
		// Built once through createRenderingOptions, which subclasses can override, and reused on
		// later calls.
		if (renderingOptions == null) {
			renderingOptions = createRenderingOptions();
		}
		return renderingOptions;
	}

	public List getWarnings() {
		return warnings;
	}

	@SuppressWarnings("unchecked")
	public synchronized void removePageRenderer(IPageRenderer pageRenderer) {
		List old = new ArrayList(pageRenderers);
		old.remove(pageRenderer);
		pageRenderers = old;
	}

	public void warning(PageRenderingWarning warning)
			throws PageRenderingException {
		if (warnings == Collections.EMPTY_LIST) {
			warnings = new ArrayList();
		}
		warnings.add(warning);
		Reporter.get().reportStatus(warning.getLocalizedMessage(), 0);
	}
}
