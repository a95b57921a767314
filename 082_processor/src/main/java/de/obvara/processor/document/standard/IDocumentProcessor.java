package de.obvara.processor.document.standard;

import de.obvara.document.model.IDocument;

/**
 * A processor bound to a single document, as the standard processors (validators, report
 * creators) declare it.
 *
 * @param <D>
 *            The type of the document
 * @param <M>
 *            The type of the document model
 * @param <R>
 *            The type of the result
 */
public interface IDocumentProcessor<D extends IDocument<M>, M, R> extends
		de.obvara.processor.document.model.IDocumentProcessor<D, M, R> {

}
