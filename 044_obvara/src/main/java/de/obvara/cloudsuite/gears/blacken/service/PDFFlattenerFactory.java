/*
 * Factory producing a PDFFlattener for a given document and naming PDFFlattener as its result
 * type; its ID is the class's fully qualified name.
 */
package de.obvara.cloudsuite.gears.blacken.service;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class PDFFlattenerFactory extends CommonDocumentProcessorFactory {

	public final static String ID = PDFFlattenerFactory.class.getName();

	@SuppressWarnings("rawtypes")
	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs args) throws ObjectCreationException {
		// The args are not passed on, so the new flattener starts with its field defaults.
		return new PDFFlattener(this, doc);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getResultType() {
		return PDFFlattener.class;
	}

}
