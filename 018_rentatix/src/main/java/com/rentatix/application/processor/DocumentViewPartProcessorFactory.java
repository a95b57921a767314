/*
 * Factory for document view parts that keeps a one-to-one link from each document to the processor
 * showing it. The link is stored as a document attribute keyed by the concrete factory class. It
 * is set when a processor starts and removed when it stops, and processors that are viewers are
 * also registered with ViewerTools. Lookup returns the linked processor for the requested
 * document, and creation requires a document argument.
 */
package com.rentatix.application.processor;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class DocumentViewPartProcessorFactory extends
		ViewPartProcessorFactory {

	protected void addDocumentProcessor(IDocument document, IProcessor processor) {
		// Keyed by getClass(), so each concrete factory subclass has its own slot on a document; a
		// second processor from the same factory overwrites the first.
		document.setAttribute(getClass(), processor);
		if (processor instanceof IViewer) {
			ViewerTools.addViewer(document, (IViewer) processor);
		}
	}

	protected abstract DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(
			IDocument document, IArgs args);

	@Override
	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args)
			throws ObjectCreationException {
		IDocument document = (IDocument) args
				.get("document");
		// A missing document is an error rather than a null result, unlike a null from the
		// subclass, which yields no instance.
		if (document == null) {
			throw new ObjectCreationException("factory '" + getId()
					+ "' ARG_DOCUMENT may not be null");
		}
		DocumentViewPartProcessor processor = basicCreateDocumentViewPartProcessor(
				document, args);
		if (processor == null) {
			return null;
		}
		// Close is available unless the args set closeAvailable to false.
		processor.setCloseAvailable(ArgTools.getBool(args,
				"closeAvailable", true));
		return processor;
	}

	protected Object basicLookupInstance(IArgs args) {
		// Returns null, meaning no existing instance, when uniqueness is off or no document is
		// given. Registration in started still happens when isUnique is overridden to return
		// false.
		if (isUnique()) {
			IDocument document = (IDocument) args
					.get("document");
			if (document != null) {
				return getDocumentProcessor(document);
			}
		}
		return null;
	}

	protected CommonProcessor getDocumentProcessor(IDocument document) {
		return (CommonProcessor) document.getAttribute(getClass());
	}

	public Class getResultType() {
		return IViewer.class;
	}

	/**
	 * If <code>true</code>, depict mapping of document <-> processor by factory
	 * class.
	 * <p>
	 * If <code>true</code> <code>lookupInstance</code> will use
	 * <code>getDocumentProcessor()</code> to find a processor displaying the
	 * requested document.
	 * 
	 * @return <code>true</code> documents and processor has a 1:1 relationship.
	 */
	protected boolean isUnique() {
		return true;
	}

	protected void removeDocumentProcessor(IDocument document,
			IProcessor processor) {
		document.removeAttribute(getClass());
		if (processor instanceof IViewer) {
			ViewerTools.removeViewer(document, (IViewer) processor);
		}
	}

	@Override
	protected void started(IProcessor processor) {
		super.started(processor);
		if (processor instanceof IDocumentProcessor) {
			addDocumentProcessor(
					((IDocumentProcessor) processor).getDocument(), processor);
		}
	}

	@Override
	public synchronized void stopped(IProcessor processor) {
		// The link is removed before the base stop runs, so lookups no longer find this processor.
		if (processor instanceof IDocumentProcessor) {
			removeDocumentProcessor(
					((IDocumentProcessor) processor).getDocument(), processor);
		}
		super.stopped(processor);
	}
}
