package de.obvara.viewer.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.factory.IFactory;

/**
 * Viewer base class.
 * 
 * @param <D>
 *            The type of the document
 * @param <DI>
 *            The type of the document implementation
 */
public abstract class CommonDocumentViewer<D extends IDocument<DI>, DI>
		extends
			CommonDocumentProcessor<D, DI, Void>
		implements
			IViewer<D, DI, Void> {

	/**
	 * The document is handed on to the processor base class; the viewer adds no state of its own
	 * here.
	 */
	public CommonDocumentViewer(IFactory factory, D document) {
		super(factory, document);
	}

	protected DI getDocumentImpl() {
		// The viewer works on the document's implementation object, not the document itself.
		return getDocument().getImpl();
	}

}
