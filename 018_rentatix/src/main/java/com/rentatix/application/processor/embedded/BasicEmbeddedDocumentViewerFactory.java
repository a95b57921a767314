/*
 * Builds a BasicEmbeddedDocumentViewer for the given document and copies the optional text and
 * open-label arguments onto it.
 */
package com.rentatix.application.processor.embedded;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public class BasicEmbeddedDocumentViewerFactory extends DocumentViewPartProcessorFactory {

	public static final String ID = BasicEmbeddedDocumentViewerFactory.class.getName();

	@Override
	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(IDocument proc, IArgs args) {
		BasicEmbeddedDocumentViewer result = new BasicEmbeddedDocumentViewer(this, proc);
		// A missing argument passes null, so the viewer's getters fall back to their message
		// bundle defaults on first use.
		result.setText(ArgTools.getString(args, BasicEmbeddedDocumentViewer.ARG_TEXT, null));
		result.setOpenLabel(ArgTools.getString(args, BasicEmbeddedDocumentViewer.ARG_OPENLABEL, null));
		return result;
	}

}
