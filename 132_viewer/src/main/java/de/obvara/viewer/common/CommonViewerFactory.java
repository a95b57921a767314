package de.obvara.viewer.common;

import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;

/**
 * A {@link CommonViewerFactory} is typically used to create
 * {@link IViewer} components for specific documents. The underlying
 * documents are handled by delegation to the document factory. The factory
 * capabilities are used to choose from a family of available factory
 * implementations.
 * 
 */
abstract public class CommonViewerFactory
		extends
			CommonDocumentProcessorFactory {

	protected CommonViewerFactory() {
		//
	}

	@Override
	protected void started(IProcessor processor) {
		super.started(processor);
		// Every processor this factory starts or stops is assumed to be an IViewer; anything else
		// fails the cast.
		IViewer<?, ?, ?> current = (IViewer<?, ?, ?>) processor;
		// Registers the viewer with its document after the base class start, and unregisters it
		// after the base class stop below.
		ViewerTools.addViewer(current.getDocument(), current);
	}

	@Override
	protected void stopped(IProcessor processor) {
		super.stopped(processor);
		IViewer<?, ?, ?> current = (IViewer<?, ?, ?>) processor;
		ViewerTools.removeViewer(current.getDocument(), current);
	}

}
