/*
 * Creates an XMLViewer for each processor request and passes itself as the viewer's factory. The
 * args are not used, and the document goes straight to the constructor.
 */
package de.obvara.viewer.xml;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.viewer.common.CommonViewerFactory;

/**
 * The factory for {@link de.obvara.viewer.xml.XMLViewer} document processors.
 * 
 */
public class XMLViewerFactory extends CommonViewerFactory {
	@Override
	protected CommonProcessor basicCreateDocumentProcessor(
			IDocument document, IArgs args)
			throws ObjectCreationException {
		return new XMLViewer(this, document);
	}
}
