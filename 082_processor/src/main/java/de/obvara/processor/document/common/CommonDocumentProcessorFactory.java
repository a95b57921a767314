package de.obvara.processor.document.common;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * A base class for document processors.
 * 
 * The document instance is always a named parameter in the arguments.
 * 
 */
public abstract class CommonDocumentProcessorFactory extends
		CommonProcessorFactory {

	protected abstract CommonProcessor basicCreateDocumentProcessor(
			IDocument<?> aDocument, IArgs theArgs) throws ObjectCreationException;

	/**
	 * Create an instance based on arguments.
	 */
	@Override
	protected final CommonProcessor basicCreateInstance(IArgs theArgs)
			throws ObjectCreationException {
		IDocument doc;
		try {
			// The document comes from ARG_DOCUMENT or, if that is missing, the current document.
			doc = DocumentTools.getDocumentOrCurrent(theArgs,
					IDocumentProcessor.ARG_DOCUMENT);
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		if (doc == null) {
			// Factories never pass a null document to basicCreateDocumentProcessor.
			throw new IllegalArgumentException("factory '" + getId()
					+ "' ARG_DOCUMENT may not be null");
		}
		return basicCreateDocumentProcessor(doc, theArgs);
	}

	/**
	 * Lookup an existing instance based on the factory arguments.
	 */
	protected Object basicLookupInstance(IArgs theArgs) {
		if (isUnique()) {
			// Unlike creation, lookup reads ARG_DOCUMENT directly and does not fall back to the
			// current document.
			IDocument doc = (IDocument) theArgs.get(IDocumentProcessor.ARG_DOCUMENT);
			if (doc != null) {
				// This returns whatever the processor stored under this factory key in
				// acquireResources.
				return doc.getAttribute(this);
			}
		}
		return null;
	}

	/**
	 * Return <true> if only one instance should be created (as an attribute of
	 * the document)
	 */
	protected boolean isUnique() {
		// Lookup is off by default, so every request creates a new processor.
		return false;
	}
}
