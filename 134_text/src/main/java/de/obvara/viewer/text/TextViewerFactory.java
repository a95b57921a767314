/*
 * Creates a TextViewer for the given document and passes itself as the viewer's factory; args is
 * ignored.
 */
package de.obvara.viewer.text;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.viewer.common.CommonViewerFactory;

public class TextViewerFactory extends CommonViewerFactory {

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) throws ObjectCreationException {
		return new TextViewer(this, document);
	}

}
